/*
 * Shows the subscription purchase screen. Subclasses supply the configured subscriptions, the
 * billing backend and the feature list, and onCreate wires them into a data-bound layout. onCreate
 * first renders the auto-renew notice with a clickable link, then creates SubscriptionViewModel
 * and observes its subscription data, loading flag and error events. Each update that carries
 * available products rebuilds one SubscriptionView per configured subscription. The options menu
 * opens a redeem-code dialog whose buttons use RedeemCodeClickListener and
 * CancelClickListener.INSTANCE.
 */
package app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleObserver;

import billing.Feature;
import billing.ProductDetails;
import billing.Purchase;
import billing.Subscription;
import billing.SubscriptionDetails;
import billing.SubscriptionsBackend;

import com.google.android.material.snackbar.Snackbar;

import app.common.AppLogger;
import app.common.ClickableLinkSpan;
import app.common.PlaceholderListenerAdapter;

import databinding.SubscriptionBinding;

import formatting.PriceFormatter;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.commons.iab.view.FeatureView;
import net.garvotec.android.commons.iab.view.SubscriptionView;
import net.garvotec.android.commons.uilib.view.GenericRadioButtonsGroup;

import app.theme.BaseThemedActivity;

import viewmodel.ViewModels;

public abstract class SubscriptionActivity extends BaseThemedActivity {

  /**
   * Called more than once: by the view-model factory and again on every subscription-data update,
   * where its size fixes how many options are shown.
   */
  public abstract List<Subscription> getSubscriptionsList();

  /**
   * Called once per onCreate. The result goes to the view model and is bound to this activity's
   * lifecycle when it is a LifecycleObserver.
   */
  public abstract SubscriptionsBackend<Purchase, ProductDetails> createBackend();

  /**
   * Read once in onCreate, and each entry becomes one FeatureView.
   */
  public abstract List<Feature> getFeatures();

  /**
   * Assigned in onCreate and read by SubscriptionSelectedListener, so it is null until onCreate
   * has run.
   */
  public SubscriptionViewModel<Purchase, ProductDetails> viewModel;

  /**
   * Divides the total price by the period's value at 10 decimal places, rounding half up. For
   * example, price 12 with a period value of 365 gives 0.0328767123. A period value of 0 would
   * throw ArithmeticException.
   */
  public final BigDecimal perUnitPrice(SubscriptionDetails subscription) {
    return subscription
        .price
        .divide(BigDecimal.valueOf(subscription.period.value), 10, RoundingMode.HALF_UP);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // This first getBinding() call inflates the layout through the lazy delegate. setActivity then
    // exposes this activity to the layout's binding expressions.
    setContentView(getBinding().getRoot());
    getBinding().setActivity(this);

    final TextView textView = getBinding().activitySubscriptionChangeText;
    final String subscriptionsLinkTitle =
        getString(R.string.activity_subscription_automatic_renew_link_text);
    // Maps the placeholder name that may appear between dollar signs in the template to the
    // visible link text.
    Map<String, String> linkMap =
        MapsKt.mapOf(new Pair<>("SUBSCRIPTIONS_LINK", subscriptionsLinkTitle));

    // Every link click opens the Play subscription management page. The clicked placeholder name
    // passed in is ignored.
    final PlaceholderListenerAdapter placeholderListener =
        new PlaceholderListenerAdapter(
            it -> {
              Intent browserIntent =
                  new Intent(
                      Intent.ACTION_VIEW,
                      Uri.parse("https://play.google.com/store/account/subscriptions"));
              startActivity(browserIntent);
              return Unit.INSTANCE;
            });

    Context context = textView.getContext();
    // Copies the template into ssb and replaces each $NAME$ with its linkMap value; characters
    // between a pair of dollar signs are collected in placeholderName. The do-while reads index 0
    // before checking the length, so the template must not be empty. A dollar sign with no partner
    // drops the rest of the text, because those characters only go into placeholderName.
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    String templateStringResId = context.getString(R.string.activity_subscription_automatic_renew);
    boolean inPlaceholder = false;
    StringBuilder placeholderName = new StringBuilder();
    // Template index of the opening dollar sign of the current placeholder.
    int currentPlaceholderStartIndex = 0;
    // Running difference between ssb positions and template positions. It shifts each time a
    // placeholder is replaced by a value of a different length.
    int offset = 0;
    int i = 0;
    do {
      char ch = templateStringResId.charAt(i);
      if (ch == '$') {
        if (inPlaceholder) {
          String placeholderNameString = placeholderName.toString();
          String value = linkMap.get(placeholderNameString);
          if (value != null) {
            ssb.append(value);
            // Create a span that will intercept the clicks on the TextView
            ClickableLinkSpan clickableSpan =
                new ClickableLinkSpan(new SoftReference<>(placeholderListener), placeholderNameString);
            // The span starts at the opening dollar's template index shifted by offset, which is
            // exactly where the value was just appended in ssb.
            ssb.setSpan(
                clickableSpan,
                offset + currentPlaceholderStartIndex,
                offset + currentPlaceholderStartIndex + value.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Underline the link text
            ssb.setSpan(
                new UnderlineSpan(),
                offset + currentPlaceholderStartIndex,
                offset + currentPlaceholderStartIndex + value.length(),
                0);

            // Each replacement changes the length by the value length minus the name length minus
            // the two dollar signs. For example, SUBSCRIPTIONS_LINK (18 chars) with a 6-char value
            // lowers offset by 18 - 6 + 2 = 14, so a later dollar at template index 40 maps to ssb
            // index 26.
            offset -= placeholderNameString.length() - value.length() + 2;

            placeholderName = new StringBuilder();
            inPlaceholder = false;
          } else {
            // An unknown name fails fast, and the message includes the locale because the template
            // comes from a localized string resource.
            throw new IllegalArgumentException(
                "Unable to find value for placeholder '"
                    + placeholderNameString
                    + "', locale: "
                    + Locale.getDefault());
          }
        } else {
          // At an opening dollar nothing is appended; the text up to the closing dollar becomes
          // the name.
          inPlaceholder = true;
          currentPlaceholderStartIndex = i;
        }
      } else {
        if (!inPlaceholder) {
          ssb.append(ch);
        } else {
          placeholderName.append(ch);
        }
      }
      i++;
    } while (i < templateStringResId.length());

    textView.setText(ssb);
    // A transparent highlight hides the selection flash when the link is tapped.
    textView.setHighlightColor(Color.TRANSPARENT);
    // We start listening to the link click
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    textView.setLinksClickable(true);


    SubscriptionsBackend<Purchase, ProductDetails> backend = createBackend();

    // Passes a factory that builds SubscriptionViewModel from the backend created above and the
    // configured list.
    viewModel =
        ViewModels.of(
            this,
            SubscriptionViewModel.class,
            () -> new SubscriptionViewModel<Purchase, ProductDetails>(backend, getSubscriptionsList()));

    viewModel.subscriptionData
        .observe(
            this,
            data -> {
              // Updates with no available products are ignored and leave the current options in
              // place; only data that carries products rebuilds the list.
              if (!data.availableSubscriptions.isEmpty()) {
                Iterable<SubscriptionDetails> availableSubscriptions = data.availableSubscriptions;
                List<Purchase> oldPurchases = data.purchases;
                // Produces one details entry per configured subscription, in configured order. The
                // lookup throws when nothing matches, so one missing product aborts the whole
                // rebuild.
                final List<SubscriptionDetails> usefulSubscriptionDetails =
                    CollectionsKt.map(
                        getSubscriptionsList(),
                        subscriptionToCheck -> {
                          SubscriptionDetails found =
                              CollectionsKt.find(
                                  availableSubscriptions,
                                  it -> Intrinsics.areEqual(it.sku, null));
                          if (found != null) return found;
                          throw new IllegalArgumentException(
                              "There should be element with sku `null`");
                        });

                GenericRadioButtonsGroup radioGroup = getBinding().subscriptionsGroup;

                // Clears the options from a previous update first, because this observer runs on
                // every data change.
                radioGroup.removeAllViews();

                if (!usefulSubscriptionDetails.isEmpty()) {
                  // The subscription with the highest price per day
                  SubscriptionDetails worstPriceSubscription = null;
                  // Linear scan that keeps the highest perUnitPrice. The strict < comparison keeps
                  // the earlier entry on ties. The other options' discounts are measured against
                  // this one.
                  Iterator<SubscriptionDetails> iterator = usefulSubscriptionDetails.iterator();
                  if (iterator.hasNext()) {
                    worstPriceSubscription = iterator.next();
                    if (iterator.hasNext()) {
                      BigDecimal worstPrice = perUnitPrice(worstPriceSubscription);
                      do {
                        SubscriptionDetails candidate = iterator.next();
                        BigDecimal candidatePrice = perUnitPrice(candidate);
                        if (worstPrice.compareTo(candidatePrice) < 0) {
                          worstPriceSubscription = candidate;
                          worstPrice = candidatePrice;
                        }
                      } while (iterator.hasNext());
                    }
                  }

                  if (worstPriceSubscription == null) {
                    throw new IllegalArgumentException("There has to be worst price subscription");
                  }

                  // 0 means no preselection. View.generateViewId never returns 0, so 0 cannot
                  // clash with a real id.
                  Integer preSelectedSubscription = 0;
                  LinearLayout subscriptionsGroup = getBinding().subscriptionsGroup;
                  final Context bindingContext = subscriptionsGroup.getContext();
                  for (SubscriptionDetails details : usefulSubscriptionDetails) {
                    SubscriptionView subscriptionView =
                        new SubscriptionView(bindingContext, null, 0, 6);

                    // The generated id lets the group select this view by id later.
                    subscriptionView.setId(View.generateViewId());

                    subscriptionView.setLayoutParams(
                        new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    subscriptionView.setTitle(bindingContext.getString(details.period.title));
                    subscriptionView.setPeriod(
                        bindingContext.getString(details.period.billedEvery));

                    // The tag holds the sku, and SubscriptionSelectedListener compares the
                    // selected view's tag with the purchased skus.
                    subscriptionView.setTag(details.sku);

                    // Both texts stay empty for the worst-priced option, which is the reference
                    // for all others.
                    String discountDescription = "";
                    String monthlyDescription = "";
                    if (!Intrinsics.areEqual(details, worstPriceSubscription)) {
                      // pct is this option's per-unit price as a whole percentage of the worst
                      // one. divide keeps the dividend's scale of 10, and intValue truncates. For
                      // example, 0.6666666667 against 1.0000000000 gives 66.6666666700, so pct is
                      // 66 and the discount shown is 34.
                      int pct =
                          BigDecimal.valueOf(100)
                              .multiply(perUnitPrice(details))
                              .divide(perUnitPrice(worstPriceSubscription), RoundingMode.HALF_EVEN)
                              .intValue();
                      discountDescription =
                          getString(R.string.activity_subscription_discount, 100 - pct);
                      BigDecimal perMonthPrice =
                          perUnitPrice(details).multiply(new BigDecimal("30")); // 30 days = month

                      monthlyDescription =
                          PriceFormatter.format(perMonthPrice, details.currency) + "/month";
                    }

                    subscriptionView.setDiscount(discountDescription);
                    subscriptionView.setRelativePrice(monthlyDescription);
                    subscriptionView.setTotalPrice(
                        PriceFormatter.format(details.price, details.currency));

                    if (details.trial != null) {
                      String trialLabel = bindingContext.getString(details.trial.label);
                      subscriptionView.setTrial(trialLabel);
                    }

                    // An option counts as active when some purchase in the same data update has
                    // its sku.
                    Purchase purchase = CollectionsKt.find(oldPurchases, it ->
                        Intrinsics.areEqual(it.getSku(), details.sku));

                    final boolean isActiveSubscription = purchase != null;

                    subscriptionView.setActive(isActiveSubscription);

                    // Selection
                    if (details.preSelect || isActiveSubscription) {
                      // Later matches overwrite earlier ones, so the last preselected or active
                      // option wins.
                      preSelectedSubscription = subscriptionView.getId();
                    }

                    if (purchase != null) {
                      subscriptionView.setAutoRenewing(purchase.isAutoRenewing());
                    } else {
                      subscriptionView.setAutoRenewing(false);
                    }

                    radioGroup.addView(subscriptionView);
                  }

                  // Selection is applied only after all views are added, so the id refers to a
                  // child already in the group.
                  if (preSelectedSubscription != 0) {
                    getBinding().subscriptionsGroup.setSelectedId(preSelectedSubscription);
                  }
                }

                // Registered again on every update, capturing this update's details and purchases.
                radioGroup.setOnItemSelected(new SubscriptionSelectedListener(this, usefulSubscriptionDetails, oldPurchases));
              }
            });
    // Forwards the loading flag into the binding.
    viewModel.loading.observe(this, it -> getBinding().setLoading(it));
    // Each error event shows an indefinite Snackbar with the error code and message, which stays
    // until it is dismissed or replaced.
    viewModel.errors.observe(this, it -> {
      View view = getBinding().getRoot();

      Context errorContext = this;
      String message = errorContext.getString(
          R.string.subscription_error_message, it.code, it.errorMessage);

      Snackbar.make(view,
          message,
          Snackbar.LENGTH_INDEFINITE).show();
    });

    final List<Feature> features = getFeatures();

    LinearLayout featuresGroup = getBinding().featuresGroup;
    // Cleared before adding, so features are never duplicated. Each FeatureView gets a bottom
    // margin of the grid_4 dimension.
    featuresGroup.removeAllViews();

    LinearLayout featuresGroupForContext = getBinding().featuresGroup;
    Context featuresContext = featuresGroupForContext.getContext();
    int gap = featuresContext.getResources().getDimensionPixelSize(R.dimen.grid_4);
    for (Feature feature : features) {
      FeatureView featureView = new FeatureView(featuresContext, null, 0, 6);
      LinearLayout.LayoutParams layoutParams =
          new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParams.setMargins(0, 0, 0, gap);
      featureView.setLayoutParams(layoutParams);
      featureView.setIcon(featuresContext.getDrawable(0));
      String description = featuresContext.getString(0);
      featureView.setDescription(description);
      String title = featuresContext.getString(0);
      featureView.setTitle(title);
      featuresGroup.addView(featureView);
    }

    // Only a backend that is a LifecycleObserver receives this activity's lifecycle events. Any
    // other backend stays unbound, and the mismatch is only reported through AppLogger.wtf.
    if (backend instanceof LifecycleObserver) {
      getLifecycle().addObserver((LifecycleObserver) backend);
    } else {
      AppLogger.wtf(
          "Billing client is not " + LifecycleObserver.class.getName());
    }
  }

  /**
   * Created in the constructor with LazyThreadSafetyMode.NONE, so reads are not synchronized and
   * must stay on one thread.
   */
  public final Lazy binding$delegate;

  /**
   * Inflates on the first call and returns that same binding on every later call.
   */
  public final SubscriptionBinding getBinding() {
    return (SubscriptionBinding) binding$delegate.getValue();
  }

  public SubscriptionActivity() {
    super(false, false, false, 7);

    binding$delegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new BindingFactory(this));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    // Only the redeem-code item is handled here. Any other item goes to the superclass, whose
    // result is returned.
    if (item.getItemId() == R.id.activity_subscription_abstract_redeem_code) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);

      builder.setTitle(R.string.activity_subscription_dialog_enter_redeem_code_title);
      // The input is wrapped in a FrameLayout so that its grid_6 margins on all sides take effect
      // inside the dialog view.
      final EditText emailField = new EditText(this);

      Context context = emailField.getContext();
      final int gap = context.getResources().getDimensionPixelSize(R.dimen.grid_6);
      final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.setMargins(gap, gap, gap, gap);

      emailField.setLayoutParams(layoutParams);
      emailField.setInputType(InputType.TYPE_CLASS_TEXT);

      final FrameLayout frameLayout = new FrameLayout(this);

      frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
      frameLayout.addView(emailField);

      builder.setView(frameLayout);
      builder.setPositiveButton(R.string.activity_subscription_dialog_bnt_redeem,
          new RedeemCodeClickListener(this, emailField));


      // The shared singleton listener only cancels the dialog.
      builder.setNegativeButton(android.R.string.cancel, CancelClickListener.INSTANCE);


      builder.show();
      handled = true;
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.activity_subscription_abstract, menu);
    // Returning true makes the inflated menu visible.
    return true;
  }

  /**
   * Supplies the lazy delegate with the activity_subscription binding. It is inflated with no
   * parent, so onCreate attaches its root through setContentView.
   */
  public static final class BindingFactory extends Lambda implements Function0 {
    public final AppCompatActivity activity;

    @Override
    public final SubscriptionBinding invoke() {

      LayoutInflater layoutInflater = activity.getLayoutInflater();
      SubscriptionBinding binding = (SubscriptionBinding) DataBindingUtil.inflate(
          layoutInflater, R.layout.activity_subscription, null, false, null);
      return binding;
    }

    public BindingFactory(AppCompatActivity activity) {
      // Arity 0 matches Function0.invoke taking no arguments.
      super(0);
      this.activity = activity;
    }
  }
}
