/*
 * Stand-in for the AIDL interface of the HarmonyOS TV app's message service (harmony.remote.service.aidl), whose
 * .aidl file isn't in the project. Only the members the project calls (HarmonyTestActivity), in the plain shape of an
 * AIDL interface: a Stub with asInterface, and a Proxy that sends the call through the binder.
 */
package harmony.remote.service.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMessageService extends IInterface {

    void sendMessage(String message) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IMessageService {
        static final String DESCRIPTOR = "harmony.remote.service.aidl.IMessageService";
        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION;

        public static IMessageService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMessageService) {
                return (IMessageService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IMessageService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void sendMessage(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    remote.transact(TRANSACTION_sendMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
