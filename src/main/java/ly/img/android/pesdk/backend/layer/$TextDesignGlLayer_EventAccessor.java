/*
 * Routes named state events to a TextDesignGlLayer. Each map entry is a lambda that casts the
 * target object, pulls the matching state model from the caller and calls one layer handler. The
 * flip event is kept in the synchrony map and the transformation event in the main-thread map,
 * while the worker map stays empty. The init call replays both handlers once, for whichever events
 * the caller reports through hasInitCall.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $TextDesignGlLayer_EventAccessor implements EventAccessorInterface {

    /**
     * Keys are event names of the form "Model.EVENT", and the same strings are checked again in
     * the init call, so a renamed key must change in both places.
     */
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
    private static final TreeMap<String, Call> mainThreadCalls;
    private static final TreeMap<String, Call> workerThreadCalls;
    private static Call initCall;
    static {
        synchronyCalls.put("TransformSettings.HORIZONTAL_FLIP", (caller, rawObject, eventData) -> {
            TextDesignGlLayer object = (TextDesignGlLayer) rawObject;
            final TransformSettings $TransformSettings = caller.getStateModel(TransformSettings.class);

            object.onFlipImage($TransformSettings);
        });
        mainThreadCalls = new TreeMap<String, Call>();
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", (caller, rawObject, eventData) -> {
            TextDesignGlLayer object = (TextDesignGlLayer) rawObject;
            final EditorShowState $EditorShowState = caller.getStateModel(EditorShowState.class);

            object.onWorldTransformationChanged($EditorShowState);
        });
        workerThreadCalls = new TreeMap<String, Call>();

        // The init call reads current state instead of waiting for the first event, so the layer
        // starts with the present transformation and flip settings.
        initCall = (caller, rawObject, eventData) -> {
            TextDesignGlLayer object = (TextDesignGlLayer) rawObject;
            if (caller.hasInitCall("EditorShowState.TRANSFORMATION")) {
                // The transformation handler is posted to the main thread here, matching its
                // registration in mainThreadCalls, so it never runs on the init thread.
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        final EditorShowState $EditorShowState = caller.getStateModel(EditorShowState.class);

                        object.onWorldTransformationChanged($EditorShowState);
                    }
                });
            }

            // The flip handler is called directly on the init thread, as it is in the synchrony
            // map.
            if (caller.hasInitCall("TransformSettings.HORIZONTAL_FLIP")) {
                final TransformSettings $TransformSettings = caller.getStateModel(TransformSettings.class);
                object.onFlipImage($TransformSettings);
            }
        };
    }

    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {return synchronyCalls;}
    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {return mainThreadCalls;}
    @NonNull
    @Override
    public Map<String, Call> getWorkerThreadCalls() {return workerThreadCalls;}
    @NonNull
    @Override
    public Call getInitCall() {return initCall;}
}
