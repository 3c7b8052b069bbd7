/*
 * Packs several unrelated jobs into one class: each constructor decides what the six slots hold,
 * and each method casts the slots to the types its own constructor stored, so a method works only
 * on an instance built by the matching constructor. The action-code constructors feed toJson. The
 * profile-update constructor feeds onSuccess and onFailure, and the five-argument view constructor
 * feeds attachView, start and stop. The ad-source constructor feeds normalizeResponse and
 * replaceUnknownAdTypes, the task-graph constructors feed execute and the with methods, and the
 * six-provider constructor feeds get, which the consent constructor builds for itself.
 */
package auth.request;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.internal.ads.a1_2;
import com.google.android.gms.internal.ads.b1_2;
import com.google.android.gms.internal.ads.h5_2;
import com.google.android.gms.internal.ads.i8_2;
import com.google.android.gms.internal.ads.k2_2;
import com.google.android.gms.internal.ads.n2_2;
import com.google.android.gms.internal.ads.o0_2;
import com.google.android.gms.internal.ads.s6_2;
import com.google.android.gms.internal.ads.w2_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import actioncode.LinkSettings;

import adclient.AdController;

import adengine.AdEventListener;
import adengine.AdExecutors;
import adengine.AdFuture;
import adengine.AdListenerHub;
import adengine.AdLoadHandler;
import adengine.AdPolicy;
import adengine.AdRenderer;
import adengine.AdResponse;
import adengine.AdsGlobals;
import adengine.DefaultTaskGraph;
import adengine.EngineFunction;
import adengine.Flag;
import adengine.Flags;
import adengine.ImpressionHandler;
import adengine.JsonConverters;
import adengine.ListenerDispatcher;
import adengine.ListeningExecutor;
import adengine.NamedTaskFuture;
import adengine.RequestConfig;
import adengine.TaskGraph;
import adengine.TaskListener;
import adengine.VersionInfo;
import adengine.ViewabilityTracker;
import adengine.VisibilityMonitor;

import adrequest.FutureFunction;
import adrequest.ListenerFunction;
import adrequest.NormalizeRequestFunction;
import adrequest.ResponseParseFunction;

import adtask.TaskStartRunnable;

import adutil.CallbackRunner;
import adutil.JsonConverter;

import authapi.AccountInfo;
import authapi.AccountUpdateHandler;
import authapi.AccountUpdateResponse;
import authapi.JsonRequest;
import authapi.ProviderInfo;
import authapi.ProviderInfoList;
import authapi.ResultCallback;
import authapi.TokenResult;

import authstate.AuthContext;

import consentform.FormFactory;

import encoding.Base64Text;

import logging.AdLog;
import logging.TextJoiner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.AppInfo;
import services.ApplicationProvider;
import services.BackgroundExecutorProvider;
import services.BackgroundExecutors;
import services.CachingProvider;
import services.ConsentComponent;
import services.ConsentManager;
import services.ConsentParams;
import services.ConsentSettings;
import services.ConsentStore;
import services.DelegateProvider;
import services.FormLoader;
import services.FormProvider;
import services.InstanceProvider;
import services.MainExecutors;
import services.NetworkHandler;
import services.ProfileChange;
import services.ValueProvider;

import threading.MainExecutorProvider;

/**
 * Multi-purpose holder: the six untyped slots take a different meaning depending on which
 * constructor created the instance.
 */
public final class ActionCodeRequest implements ViewTracker, ValueProvider, ResultCallback, JsonRequest {
   /**
    * Which type each slot holds is decided only by the constructor used; reading a slot under
    * another constructor's meaning fails at the cast with a ClassCastException.
    */
   public Object first;
   public Object second;
   public Object third;
   public Object fourth;
   public Object fifth;
   public Object sixth;

   /**
    * Maps the numeric type to the name that toJson maps back: 1 is PASSWORD_RESET, 4 VERIFY_EMAIL,
    * 6 EMAIL_SIGNIN and 7 VERIFY_AND_CHANGE_EMAIL, while any other value, such as 2, becomes
    * REQUEST_TYPE_UNSET_ENUM_VALUE, which toJson writes as 0. Only first is set, so every optional
    * JSON field is left out.
    */
   public ActionCodeRequest(int requestType) {
      this.first = requestType != 1
              ? requestType != 4
              ? requestType != 6 ? requestType != 7 ? "REQUEST_TYPE_UNSET_ENUM_VALUE" : "VERIFY_AND_CHANGE_EMAIL" : "EMAIL_SIGNIN"
              : "VERIFY_EMAIL" : "PASSWORD_RESET";
   }

   /**
    * Reads first through sixth as objectId, eventCategory, event, errorCode, rewardType and
    * rewardAmount and passes them as the second argument to the function named by the h5 event
    * flag. For example, with function f and only eventCategory click set, the result is
    * f("h5adsEvent",{"eventCategory":"click"}); null slots leave their keys out.
    */
   public static String buildH5EventScript(ActionCodeRequest request) {
      Flag<String> functionFlag = Flags.h5EventFunction;
      String function = AdsGlobals.instance.flagValues.get(functionFlag);
      JSONObject object = new JSONObject();
      try {
         object.putOpt("objectId", (Long)request.first);
         object.put("eventCategory", (String)request.second);
         object.putOpt("event", (String)request.third);
         object.putOpt("errorCode", (Integer)request.fourth);
         object.putOpt("rewardType", (String)request.fifth);
         object.putOpt("rewardAmount", (Integer)request.sixth);
      } catch (JSONException e) {
         AdLog.warn("Could not convert parameters to JSON.");
      }
      String json = object.toString();
      int functionLength = String.valueOf(function).length();
      int jsonLength = String.valueOf(json).length();
      // The 16 in the capacity is the 14 characters of ("h5adsEvent", plus the 2 of );, so the
      // builder fits the whole script without growing.
      return TextJoiner.join(new StringBuilder(functionLength + 16 + jsonLength), function, "(\"h5adsEvent\",", json, ");");
   }

   /**
    * Sets up one-shot view tracking: sixth holds an attached flag, starting false, that attachView
    * sets and that start and stop test.
    */
   public ActionCodeRequest(ListenerDispatcher dispatcher, ViewabilityTracker viewabilityTracker, VisibilityMonitor visibilityMonitor, w2_2 viewTarget, n2_2 attachListener) {
      this.sixth = new AtomicBoolean(false);
      this.first = dispatcher;
      this.second = viewabilityTracker;
      this.third = visibilityMonitor;
      this.fourth = viewTarget;
      this.fifth = attachListener;
   }

   @Override
   public void start() {
      // Nothing is dispatched until a view has been attached, so a start before attachView does
      // nothing.
      if (((AtomicBoolean)this.sixth).get()) {
         ((ListenerDispatcher)this.first).dispatch(AdEventListener::onAdEvent);
      }
   }

   @Override
   public synchronized void attachView(View view) {
      // compareAndSet lets only the first call through, so a second view, or the same one again,
      // is ignored. The fifth slot's N then runs once before the view is handed to the fourth
      // slot's S.
      if (!((AtomicBoolean)this.sixth).compareAndSet(false, true)) {
         return;
      }
      ((n2_2)this.fifth).N();
      ((w2_2)this.fourth).S(view);
   }

   @Override
   public void stop() {
      // Stops the viewability tracker before the visibility monitor, and only once attached. The
      // flag is never reset, so a later start dispatches again and attachView stays a no-op.
      if (((AtomicBoolean)this.sixth).get()) {
         ((ViewabilityTracker)this.second).stop();
         ((VisibilityMonitor)this.third).stop();
      }
   }

   /**
    * Slots are filled out of parameter order: the load handler goes to first, the renderer to
    * second and the listener hub to third. No method in this class reads this arrangement.
    */
   public ActionCodeRequest(AdListenerHub listenerHub, AdLoadHandler loadHandler, ImpressionHandler impressionHandler, AdRenderer renderer, AdController controller, AdPolicy policy) {
      this.third = listenerHub;
      this.first = loadHandler;
      this.fourth = impressionHandler;
      this.second = renderer;
      this.fifth = controller;
      this.sixth = policy;
   }

   /**
    * normalizeResponse reads the context, version info and executor from second, third and fifth,
    * and replaceUnknownAdTypes takes its replacement ad type from sixth.
    */
   public ActionCodeRequest(k2_2 adSource, Context context, VersionInfo versionInfo, RequestConfig config, Executor executor, String adType) {
      this.first = adSource;
      this.second = context;
      this.third = versionInfo;
      this.fourth = config;
      this.fifth = executor;
      this.sixth = adType;
   }

   /**
    * Each of email, display name and photo URL is cleared when the change asks for it, and
    * otherwise overwritten only by a non-null new value, so a field the change leaves null keeps
    * its stored value. After that the provider list is replaced, the token is chosen, and the
    * handler in third receives both.
    */
   @Override
   public void onSuccess(Object result) {
      AccountUpdateResponse response = (AccountUpdateResponse)result;
      if (((ProfileChange)this.first).shouldClear("EMAIL")) {
         ((AccountInfo)this.second).email = null;
      } else {
         result = ((ProfileChange)this.first).email;
         if ((String)result != null) {
            ((AccountInfo)this.second).email = (String)result;
         }
      }

      if (((ProfileChange)this.first).shouldClear("DISPLAY_NAME")) {
         ((AccountInfo)this.second).displayName = null;
      } else {
         result = ((ProfileChange)this.first).displayName;
         if ((String)result != null) {
            ((AccountInfo)this.second).displayName = (String)result;
         }
      }

      if (((ProfileChange)this.first).shouldClear("PHOTO_URL")) {
         ((AccountInfo)this.second).photoUrl = null;
      } else {
         result = ((ProfileChange)this.first).photoUrl;
         if ((String)result != null) {
            ((AccountInfo)this.second).photoUrl = (String)result;
         }
      }

      // Only a non-empty password in the change touches passwordHash; a null or empty password
      // leaves it as it was.
      if (!TextUtils.isEmpty((String)((ProfileChange)this.first).password)) {
         AccountInfo account = (AccountInfo)this.second;
         String hash = Base64Text.encode("redacted".getBytes());
         Objects.requireNonNull(account);
         com.google.android.gms.common.internal.f_2.f(hash);
         account.passwordHash = hash;
      }

      ProviderInfoList providerList = response.providerInfo;
      List<ProviderInfo> providers;
      if (providerList == null) {
         providers = null;
      } else {
         providers = providerList.items;
      }

      // A response without provider info yields an empty list instead of null.
      Object providersOrEmpty = providers;
      if (providers == null) {
         providersOrEmpty = new ArrayList();
      }

      AccountInfo updatedAccount = (AccountInfo)this.second;
      Objects.requireNonNull(updatedAccount);
      // The fresh list replaces the providers the account held before; nothing is merged.
      updatedAccount.providerInfo = new ProviderInfoList();
      updatedAccount.providerInfo.items.addAll((Collection)providersOrEmpty);
      AccountUpdateHandler handler = (AccountUpdateHandler)this.third;
      result = this.fourth;
      // The current token in fourth is required: a null one throws NullPointerException with the
      // message null reference before the handler is called.
      Objects.requireNonNull(result, "null reference");
      String idToken = response.idToken;
      String refreshToken = response.refreshToken;
      // A new token is built only when the response has both an ID token and a refresh token. It
      // takes expiresIn from the response and keeps the old token type; an ID token paired with an
      // empty refresh token keeps the old token unchanged.
      if (!TextUtils.isEmpty(idToken) && !TextUtils.isEmpty(refreshToken)) {
         result = new TokenResult(refreshToken, idToken, Long.valueOf(response.expiresIn), ((TokenResult)result).tokenType);
      }

      handler.onUpdated((TokenResult)result, (AccountInfo)this.second);
   }

   /**
    * The change, account, handler, current token and failure callback go into first to fifth; the
    * auth context in sixth is not read by this class.
    */
   public ActionCodeRequest(AuthContext context, ProfileChange change, AccountInfo account, AccountUpdateHandler handler, TokenResult token, ResultCallback callback) {
      this.sixth = context;
      this.first = change;
      this.second = account;
      this.third = handler;
      this.fourth = token;
      this.fifth = callback;
   }

   /**
    * get resolves these providers in the same order as its parameters.
    */
   public ActionCodeRequest(ValueProvider application, ValueProvider appInfo, ValueProvider formLoader, ValueProvider consentStore, ValueProvider params, ValueProvider formProvider) {
      this.first = application;
      this.second = appInfo;
      this.third = formLoader;
      this.fourth = consentStore;
      this.fifth = params;
      this.sixth = formProvider;
   }

   /**
    * Builds a VERIFY_AND_CHANGE_EMAIL request for toJson; email and tenantId stay null, so their
    * keys are left out.
    */
   public ActionCodeRequest(LinkSettings settings, String newEmail, String idToken) {
      this.first = "VERIFY_AND_CHANGE_EMAIL";
      this.fifth = settings;
      this.second = null;
      this.third = newEmail;
      this.fourth = idToken;
      this.sixth = null;
   }

   /**
    * A task-graph node: first is the task, second an optional name, third the input future whose
    * completion starts the task, fourth the listeners and fifth the output future that the with
    * methods replace.
    */
   public ActionCodeRequest(TaskGraph graph, Object task, String name, AdFuture input, List listeners, AdFuture output) {
      this.sixth = graph;
      this.first = task;
      this.second = name;
      this.third = input;
      this.fourth = listeners;
      this.fifth = output;
   }

   /**
    * A null name makes execute fall back to the task's own s field.
    */
   public ActionCodeRequest(TaskGraph graph, Object task, AdFuture input, List listeners, AdFuture output) {
      this(graph, task, null, input, listeners, output);
   }

   /**
    * Builds an engine from the context and version info and a call to
    * google.afma.response.normalize with pass-through converters both ways. Three stages are then
    * nested in order: normalizing request and adUnit, the engine call, and response parsing. Each
    * stage gets the executor from fifth, and the innermost starts from s6_2.b of an empty string.
    */
   public AdFuture<AdResponse> normalizeResponse(final String request, String adUnit) {
      a1_2 engine = AdsServices.instance.engineFactory.create((Context)this.second, (VersionInfo)this.third);
      JsonConverter converter = JsonConverters.passthrough;
      b1_2 call = new b1_2(engine.a, "google.afma.response.normalize", converter, converter);
      return s6_2.j(s6_2.j(s6_2.j(s6_2.b(""), new NormalizeRequestFunction(this, request, adUnit), (Executor)this.fifth), new EngineFunction(call), (Executor)this.fifth), new ResponseParseFunction(this), (Executor)this.fifth);
   }

   @Override
   public String toJson() throws JSONException {
      JSONObject object = new JSONObject();
      String value = (String)this.first;
      int requestType = 0;
      int kind;
      switch (value) {
         case "PASSWORD_RESET":
            kind = 0;
            break;
         case "VERIFY_EMAIL":
            kind = 1;
            break;
         case "VERIFY_AND_CHANGE_EMAIL":
            kind = 3;
            break;
         case "EMAIL_SIGNIN":
            kind = 2;
            break;
         default:
            kind = -1;
            break;
      }

      if (kind != 0) {
         if (kind != 1) {
            if (kind != 2) {
               if (kind == 3) {
                  requestType = 7;
               }
            } else {
               requestType = 6;
            }
         } else {
            requestType = 4;
         }
      } else {
         requestType = 1;
      }

      object.put("requestType", requestType);
      if ((String)this.second != null) {
         object.put("email", (Object)((String)this.second));
      }

      value = (String)this.third;
      if (value != null) {
         object.put("newEmail", (Object)value);
      }

      value = (String)this.fourth;
      if (value != null) {
         object.put("idToken", (Object)value);
      }

      Object settings = this.fifth;
      // When settings exist, both booleans are always written, while each of the six string fields
      // is written only when non-null.
      if (settings != null) {
         object.put("androidInstallApp", ((LinkSettings)settings).installApp);
         object.put("canHandleCodeInApp", ((LinkSettings)this.fifth).handleCodeInApp);
         value = ((LinkSettings)this.fifth).continueUrl;
         if (value != null) {
            object.put("continueUrl", value);
         }

         value = ((LinkSettings)this.fifth).iosBundleId;
         if (value != null) {
            object.put("iosBundleId", value);
         }

         value = ((LinkSettings)this.fifth).iosAppStoreId;
         if (value != null) {
            object.put("iosAppStoreId", value);
         }

         value = ((LinkSettings)this.fifth).androidPackageName;
         if (value != null) {
            object.put("androidPackageName", value);
         }

         value = ((LinkSettings)this.fifth).androidMinimumVersion;
         if (value != null) {
            object.put("androidMinimumVersion", value);
         }

         value = ((LinkSettings)this.fifth).dynamicLinkDomain;
         if (value != null) {
            object.put("dynamicLinkDomain", value);
         }
      }

      // tenantId comes from sixth, which both action-code constructors leave null.
      value = (String)this.sixth;
      if (value != null) {
         object.put("tenantId", (Object)value);
      }

      return object.toString();
   }

   /**
    * Returns an empty string both for text that is not valid JSON and for a missing key; for
    * example {"request_id":"r1"} gives r1.
    */
   public static final String extractRequestId(String json) {
      JSONObject object;
      try {
         object = new JSONObject(json);
      } catch (JSONException e) {
         return "";
      }
      return object.optString("request_id", "");
   }

   /**
    * A failure skips all the profile and token steps of onSuccess and goes straight to the
    * callback in fifth.
    */
   @Override
   public void onFailure(String message) {
      ((ResultCallback)this.fifth).onFailure(message);
   }

   /**
    * When the first entry of ad_types is unknown, the array becomes a single entry holding the ad
    * type from sixth, so any other entries are dropped. For example, ["unknown"] with banner in
    * sixth becomes ["banner"], while ["native"] is left alone.
    */
   public String replaceUnknownAdTypes(String json) {
      try {
         JSONObject object = new JSONObject(json);
         // A missing ad_types key, or an empty array at getString(0), throws JSONException, which
         // returns the input unchanged.
         JSONArray adTypes = object.getJSONArray("ad_types");
         if (adTypes != null && "unknown".equals(adTypes.getString(0))) {
            object.put("ad_types", new JSONArray().put((String)this.sixth));
         }
         return object.toString();
      } catch (JSONException e) {
         String error = String.valueOf(e);
         int length = error.length();
         // 45 is the length of the message prefix, so the builder holds the prefix and the error
         // text.
         AdLog.warn(new StringBuilder(length + 45).append("Failed to update the ad types for rendering. ").append(error)
                 .toString());
         return json;
      }
   }

   /**
    * Wraps the task, its name and the output future in a NamedTaskFuture and reports it to the
    * graph's monitor. It then attaches the start runnable to the input future and a completion
    * callback to the task future, both on the default executor, and returns the task future.
    */
   public NamedTaskFuture execute() {
      String name = (String)this.second;
      String taskName = name;
      // Only this path casts the graph to DefaultTaskGraph, so a null name needs that graph type.
      if (name == null) {
         TaskGraph graph = (TaskGraph)this.sixth;
         Objects.requireNonNull((DefaultTaskGraph)graph);
         taskName = ((h5_2)this.first).s;
      }

      NamedTaskFuture taskFuture = new NamedTaskFuture(this.first, taskName, (AdFuture)this.fifth);
      ((TaskGraph)this.sixth).monitor.onTaskCreated(taskFuture);
      AdFuture input = (AdFuture)this.third;
      TaskStartRunnable startRunnable = new TaskStartRunnable(this, taskFuture);
      ListeningExecutor executor = AdExecutors.defaultExecutor;
      input.addListener(startRunnable, executor);
      o0_2 callback = new o0_2(this, taskFuture);
      taskFuture.addListener(new CallbackRunner(taskFuture, callback), executor);
      return taskFuture;
   }

   /**
    * Unlike withParser, this stage runs on the default executor rather than the graph's executor.
    */
   public <O2> ActionCodeRequest withFuture(AdFuture<O2> future) {
      return this.withParserAndExecutor(new FutureFunction(future), AdExecutors.defaultExecutor);
   }

   /**
    * Wires the consent provider graph: first is the cached application provider, second the params
    * provider, third a form-loader delegate bound last, fourth a FormFactory and fifth a
    * FormProvider built on that factory. The factory receives the delegate while it is still
    * unbound. The manager provider later bound into it is built on the form provider, so the cycle
    * closes only at the end; sixth keeps the component.
    */
   public ActionCodeRequest(ConsentComponent component, ConsentParams params) {
      this.sixth = component;
      ValueProvider<Application> application = component.application;
      ValueProvider applicationProvider = new ApplicationProvider(application, 1);
      Object uninitialized = CachingProvider.UNINITIALIZED;
      // The instanceof check keeps a provider that is already a CachingProvider from being wrapped
      // a second time.
      this.first = !(applicationProvider instanceof CachingProvider) ? new CachingProvider<>(applicationProvider) : applicationProvider;
      // A null params object fails here with instance cannot be null, before the params provider
      // is created.
      Objects.requireNonNull(params, "instance cannot be null");
      InstanceProvider paramsProvider = new InstanceProvider<>(params);
      this.second = paramsProvider;
      DelegateProvider formLoaderProvider = new DelegateProvider<>();
      this.third = formLoaderProvider;
      ConsentComponent owner = (ConsentComponent)this.sixth;
      ValueProvider<Application> ownerApplication = owner.application;
      ValueProvider cachedApplication = (ValueProvider)this.first;
      MainExecutorProvider mainExecutor = MainExecutors.INSTANCE;
      BackgroundExecutorProvider backgroundExecutor = BackgroundExecutors.INSTANCE;
      ValueProvider<ConsentSettings> settings = owner.settings;
      ValueProvider<NetworkHandler> networkHandler = owner.networkHandler;
      FormFactory formFactory = new FormFactory(ownerApplication, cachedApplication, mainExecutor, backgroundExecutor, settings, networkHandler, formLoaderProvider);
      this.fourth = formFactory;
      FormProvider formProvider = new FormProvider(cachedApplication, mainExecutor, formFactory, 2);
      this.fifth = formProvider;
      ValueProvider<AppInfo> appInfo = owner.appInfo;
      ValueProvider<ConsentStore> consentStore = owner.consentStore;
      ValueProvider managerProvider = new ActionCodeRequest(ownerApplication, appInfo, cachedApplication, consentStore, paramsProvider, formProvider);
      // The manager provider is of the six-provider kind, whose get builds a new ConsentManager on
      // each call, so it is placed behind a CachingProvider.
      if (!(managerProvider instanceof CachingProvider)) {
         managerProvider = new CachingProvider<>(managerProvider);
      }

      // the delegate may only be bound once
      if (formLoaderProvider.delegate != null) {
         throw new IllegalStateException();
      }
      formLoaderProvider.delegate = managerProvider;
   }

   /**
    * Same as withParserAndExecutor with the graph's executor.
    */
   public ActionCodeRequest withParser(i8_2 parser) {
      return this.withParserAndExecutor(parser, ((TaskGraph)this.sixth).executor);
   }

   /**
    * Returns a new node with the same graph, task, name, input and listeners, and with the output
    * future replaced by s6_2.j applied to the current output. This instance is left unchanged, so
    * callers keep the returned node.
    */
   public ActionCodeRequest withParserAndExecutor(i8_2 parser, Executor executor) {
      return new ActionCodeRequest((TaskGraph)this.sixth, this.first, (String)this.second, (AdFuture)this.third, (List)this.fourth, s6_2.j((AdFuture)this.fifth, parser, executor));
   }

   /**
    * The listener goes in as a ListenerFunction stage on the output and runs on the graph's
    * executor.
    */
   public ActionCodeRequest withListener(TaskListener listener) {
      return this.withParserAndExecutor(new ListenerFunction(listener), ((TaskGraph)this.sixth).executor);
   }

   /**
    * Follows the withParserAndExecutor pattern, but the output goes through s6_2.h with the given
    * class, the parser and the graph's executor.
    */
   public ActionCodeRequest withClassParser(Class type, i8_2 parser) {
      TaskGraph graph = (TaskGraph)this.sixth;
      return new ActionCodeRequest(graph, this.first, (String)this.second, (AdFuture)this.third, (List)this.fourth, s6_2.h((AdFuture)this.fifth, type, parser, graph.executor));
   }

   /**
    * Follows the same pattern, passing the output to s6_2.i with the timeout, its unit and the
    * graph's scheduler rather than its executor.
    */
   public ActionCodeRequest withTimeout(long timeout, TimeUnit unit) {
      TaskGraph graph = (TaskGraph)this.sixth;
      return new ActionCodeRequest(graph, this.first, (String)this.second, (AdFuture)this.third, (List)this.fourth, s6_2.i((AdFuture)this.fifth, timeout, unit, graph.scheduler));
   }

   /**
    * Sets only the name slot; the other five stay null.
    */
   public ActionCodeRequest(String name) {
      this.second = name;
   }

   /**
    * Resolves the first five providers on each call and passes the sixth provider itself,
    * unresolved, into a newly built ConsentManager.
    */
   @Override
   public Object get() {
      Application application = (Application)((ValueProvider)this.first).get();
      AppInfo appInfo = (AppInfo)((ValueProvider)this.second).get();
      FormLoader formLoader = (FormLoader)((ValueProvider)this.third).get();
      ConsentStore consentStore = (ConsentStore)((ValueProvider)this.fourth).get();
      ConsentParams params = (ConsentParams)((ValueProvider)this.fifth).get();
      ValueProvider formProvider = (ValueProvider)this.sixth;
      return new ConsentManager(application, appInfo, formLoader, consentStore, params, formProvider);
   }
}
