/*
 * Binder stub that unpacks incoming transactions and calls logUserBehavior on the subclass. A
 * caller must write the interface token, then an int flag (nonzero means true), the button id
 * string and a string array, in that order.
 */
package com.cmcm.osvideo.userlog;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class UserBehaviorLogStub extends Binder implements IUserBehaviorLogService {

    public UserBehaviorLogStub() {
        // Registering the descriptor lets queryLocalInterface return this object to callers in the
        // same process, so they skip parceling.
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
            // The single method uses the first call code; any other code goes to Binder's own
            // handling.
            case IBinder.FIRST_CALL_TRANSACTION: {
                data.enforceInterface("com.cmcm.osvideo.userlog.IUserBehaviorLogService");
                boolean newButton;
                // Reads must follow the order the caller wrote: int flag, then string, then string
                // array.
                newButton = (0 != data.readInt());
                String buttonId;
                buttonId = data.readString();
                String[] params;
                params = data.createStringArray();
                this.logUserBehavior(newButton, buttonId, params);
                // Tells the caller that the call finished without an exception.
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
