/*
 * A Renderable base that stores a percent value and a RenderManager, and captures a
 * PersistentFacesState when constructed so later renders can be pushed to that view. Subclasses
 * set the percent and request renders through the manager, and failed renders are only logged.
 */
package org.test;

import com.icesoft.faces.async.render.RenderManager;
import com.icesoft.faces.async.render.Renderable;
import com.icesoft.faces.webapp.xmlhttp.PersistentFacesState;
import com.icesoft.faces.webapp.xmlhttp.RenderingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A bean that shows a progress bar as a percent. Its renders are pushed to the view of the
 * request that created the bean.
 */
public abstract class ProgressBarBean implements Renderable {

    private static final Log log = LogFactory.getLog(ProgressBarBean.class);

    /**
     * Captured once at construction from whatever PersistentFacesState.getInstance returns on the
     * constructing thread, so the bean must be created on the request thread whose view it should
     * update.
     */
    private PersistentFacesState state = PersistentFacesState.getInstance();
    private RenderManager renderManager;
    private int percent;

    public PersistentFacesState getState() {
        return state;
    }

    /**
     * Only logs the failure; nothing is retried or unregistered.
     */
    public void renderingException(RenderingException renderingException) {
        log.error("Rendering failed: ", renderingException);
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public RenderManager getRenderManager() {
        return renderManager;
    }

    public void setRenderManager(RenderManager renderManager) {
        this.renderManager = renderManager;
    }
}
