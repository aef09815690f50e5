// Stand-in for the host editor's EventAccessorInterface: the per-class table of event handlers that the StateHandler calls.
package ly.img.android.pesdk.backend.model;

import androidx.annotation.NonNull;

import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public interface EventAccessorInterface {
    interface Call {
        void call(StateHandler caller, Object rawObject, Object eventData);
    }

    @NonNull
    Map<String, Call> getSynchronyCalls();

    @NonNull
    Map<String, Call> getMainThreadCalls();

    @NonNull
    Map<String, Call> getWorkerThreadCalls();

    @NonNull
    Call getInitCall();
}
