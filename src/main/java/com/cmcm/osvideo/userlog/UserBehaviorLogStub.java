package com.cmcm.osvideo.userlog;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of the binder; the descriptor string must match the client's or enforceInterface
 * rejects the call.
 */
public abstract class UserBehaviorLogStub extends Binder implements IUserBehaviorLogService {

    public UserBehaviorLogStub() {
        this.attachInterface(this, "com.cmcm.osvideo.userlog.IUserBehaviorLogService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.cmcm.osvideo.userlog.IUserBehaviorLogService");
                return true;
            }
            // Reads arguments in the order the caller writes them: boolean as int, button id,
            // string array.
            case 1: {
                data.enforceInterface("com.cmcm.osvideo.userlog.IUserBehaviorLogService");
                boolean _arg0;
                _arg0 = (0 != data.readInt());
                String _arg1;
                _arg1 = data.readString();
                String[] _arg2;
                _arg2 = data.createStringArray();
                this.logUserBehavior(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
        }
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
