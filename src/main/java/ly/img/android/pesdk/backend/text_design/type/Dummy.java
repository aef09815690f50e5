/*
 * Queues a task on the shared worker, sequenced under the name "TextDesing", whose only action is
 * a Trace.calle() call.
 */
package ly.img.android.pesdk.backend.text_design.type;

import android.widget.TextView;

import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.Trace;

public class Dummy {
    public void createLetterSpacing(CharSequence toCopy, TextView.BufferType bufferType) {

        ThreadUtils.getWorker().addTask(new ThreadUtils.SequencedThreadRunnable("TextDesing") {

            @Override
            public void run() {
                Trace.calle();

            }
        });

    }
}
