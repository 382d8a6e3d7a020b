package org.test;

import com.icesoft.faces.async.render.Renderable;

import javax.faces.event.ActionEvent;

/**
 * An abstract bean to be extended by other beans that need to
 * handle an indeterminate progress bar. This means the progress bar
 * rapidly switches around between 0 and 100 percent to indicate that
 * it's doing some work, it just doesn't know how much work or when it
 * will finish.
 */

public abstract class IndeterminateProgressBarBean extends ProgressBarBean {

    /**
     * Task run by ForkedProcess before the progress is set to 100 percent.
     */
    public abstract void performAsynchronousTask();

    public IndeterminateProgressBarBean() {
    }

    /**
     * Runs a ForkedProcess for this bean on a new thread.
     */
    public void startProcess(ActionEvent event) {
        Thread t = new Thread(new ForkedProcess(this));
        t.start();
    }

    public class ForkedProcess implements Runnable {

        Renderable renderable;

        public ForkedProcess(Renderable r) {
            this.renderable = r;
        }

        /**
         * Runs the subclass task, then sets 100 percent and requests one render. getRenderManager
         * must be non-null here, because it is not checked.
         */
        public void run() {

            performAsynchronousTask();

            // done with work
            setPercent(100);

            // send a signal to the render system
            // to complete the upcall to the client
            getRenderManager().requestRender(renderable);
        }
    }
}
