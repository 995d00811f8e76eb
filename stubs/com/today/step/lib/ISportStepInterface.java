package com.today.step.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the step-counter library's AIDL interface ISportStepInterface, written by hand in
 * place of what AIDL would generate, with only what StepPlugin calls. TodayStepService runs in the
 * app's own process here, so asInterface gives back the service's own Stub.
 */
public interface ISportStepInterface extends IInterface {

    /** Today's step count. */
    int getCurrentTimeSportStep() throws RemoteException;

    abstract class Stub extends Binder implements ISportStepInterface {
        private static final String DESCRIPTOR = "com.today.step.lib.ISportStepInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISportStepInterface asInterface(IBinder obj) {
            return (ISportStepInterface) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
