/*
 * Binder plumbing for a remote creator call: the caller passes a wrapped context plus either two
 * ints or a SignInButtonConfig, and gets an IObjectWrapper back. Stub.a turns an IBinder into a
 * usable interface. Proxy packs the arguments into a Parcel under transaction code 1 or 2, and the
 * Stub's dispatcher reads them back in the same order and calls the implementing subclass, so both
 * sides must keep codes and field order in step.
 */
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.stable.zza;
import com.google.android.gms.internal.stable.zzb;
import com.google.android.gms.internal.stable.zzc;

public interface ISignInButtonCreator extends IInterface {
  IObjectWrapper a(IObjectWrapper context, int buttonSize, int colorScheme) throws RemoteException;

  IObjectWrapper a(IObjectWrapper context, SignInButtonConfig signInButtonConfig) throws RemoteException;

  abstract class Stub extends zzb implements ISignInButtonCreator {
    /**
     * A null binder yields null. A binder from this process that already implements the interface
     * is returned directly, without marshalling. Anything else is wrapped in a Proxy.
     */
    public static ISignInButtonCreator a(IBinder iBinder) {
      if (iBinder == null) {
        return null;
      }
      IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.ISignInButtonCreator");
      if (queryLocalInterface instanceof ISignInButtonCreator) {
        return (ISignInButtonCreator) queryLocalInterface;
      }
      return new Proxy(iBinder);
    }

    @Override
    protected boolean a(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      IObjectWrapper result;
      // Codes 1 and 2 are the ones the two Proxy methods send; any other code returns false and
      // leaves the reply untouched. Reads must follow the Proxy's write order, e.g. for code 1:
      // the context binder, then buttonSize, then colorScheme.
      switch (code) {
        case 1:
          result = a(IObjectWrapper.Stub.a(data.readStrongBinder()), data.readInt(), data.readInt());
          break;
        case 2:
          result = a(IObjectWrapper.Stub.a(data.readStrongBinder()), zzc.a(data, SignInButtonConfig.CREATOR));
          break;
        default:
          return false;
      }
      reply.writeNoException();
      zzc.a(reply, result);
      return true;
    }

    protected Stub() {
      super("com.google.android.gms.common.internal.ISignInButtonCreator");
    }

    public static class Proxy extends zza implements ISignInButtonCreator {
      Proxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.ISignInButtonCreator");
      }

      @Override
      public IObjectWrapper a(IObjectWrapper context, int buttonSize, int colorScheme) throws RemoteException {
        Parcel parcel = d();
        zzc.a(parcel, context);
        parcel.writeInt(buttonSize);
        parcel.writeInt(colorScheme);
        parcel = a(1, parcel);
        IObjectWrapper result = IObjectWrapper.Stub.a(parcel.readStrongBinder());
        parcel.recycle();
        return result;
      }

      @Override
      public IObjectWrapper a(IObjectWrapper context, SignInButtonConfig config) throws RemoteException {
        Parcel parcel = d();
        zzc.a(parcel, context);
        zzc.a(parcel, config);
        parcel = a(2, parcel);
        IObjectWrapper result = IObjectWrapper.Stub.a(parcel.readStrongBinder());
        parcel.recycle();
        return result;
      }
    }
  }
}
