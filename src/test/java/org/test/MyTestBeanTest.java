/*
 * Wires a shared mocked RenderManager into a real AttendeeFileValidationBean and a MyTestBean,
 * then drives MyTestBean's actions with built upload events or a mocked FacesContext. A
 * validation's result does not arrive before the call returns, so tests wait by polling the
 * validation bean's finished flag before checking its text, percent, flags and render requests.
 * Each test gets fresh beans from the setup method, and any FacesContext a test installs is
 * cleared afterwards.
 */
package org.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.icesoft.faces.async.render.RenderManager;
import com.icesoft.faces.component.inputfile.FileInfo;
import com.icesoft.faces.component.inputfile.InputFile;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the beans joined as faces-config.xml joins them.
 */
public class MyTestBeanTest {

    /**
     * Rebuilt before every test, so no state carries between tests.
     */
    private RenderManager renderManager;
    private AttendeeFileValidationBean attendeeFileValidationBean;
    private MyTestBean myTestBean;

    /** Gives the tests access to FacesContext's protected setCurrentInstance. */
    private abstract static class CurrentFacesContext extends FacesContext {
        /**
         * The subclass is never instantiated; it exists only so this static method can reach the
         * protected static setter.
         */
        static void set(FacesContext context) {
            setCurrentInstance(context);
        }
    }

    @Before
    public void joinBeans() {
        // Both beans get the same mock, so verify calls can check renders requested for either
        // bean.
        renderManager = mock(RenderManager.class);
        attendeeFileValidationBean = new AttendeeFileValidationBean();
        attendeeFileValidationBean.setRenderManager(renderManager);
        myTestBean = new MyTestBean();
        myTestBean.setRenderManager(renderManager);
        myTestBean.setAttendeeFileValidationBean(attendeeFileValidationBean);
    }

    @After
    public void clearFacesContext() {
        // Current instances are held per thread, so a mock left in place could leak into later
        // tests that run on the same thread.
        CurrentFacesContext.set(null);
    }

    /**
     * The event's source is the InputFile, and the file and status travel inside its FileInfo; a
     * null file is allowed.
     */
    private ActionEvent upload(File file, int status) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFile(file);
        fileInfo.setStatus(status);
        InputFile inputFile = new InputFile();
        inputFile.setFileInfo(fileInfo);
        return new ActionEvent(inputFile);
    }

    private void awaitValidation() throws InterruptedException {
        // Polls every 50 ms for up to 15 seconds, which is about 300 checks at most.
        long deadline = System.currentTimeMillis() + 15000;
        while (!attendeeFileValidationBean.isValidationJustFinished() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // Checked again after the loop so a timeout fails the test instead of letting it go on
        // with partial results.
        assertTrue(attendeeFileValidationBean.isValidationJustFinished());
    }

    /**
     * Installs a mocked FacesContext whose getExternalContext returns a mocked ExternalContext,
     * and returns that ExternalContext so the test can stub or verify it.
     */
    private ExternalContext currentExternalContext() {
        FacesContext facesContext = mock(FacesContext.class);
        ExternalContext externalContext = mock(ExternalContext.class);
        when(facesContext.getExternalContext()).thenReturn(externalContext);
        CurrentFacesContext.set(facesContext);
        return externalContext;
    }

    @Test
    public void savedUploadIsValidatedAndRendered() throws Exception {
        File file = File.createTempFile("attendees", ".txt");
        FileWriter writer = new FileWriter(file);
        writer.write("alice\nbob\n");
        writer.close();

        // The flag is asserted right after the call and before any waiting, so it has to be set
        // before the action returns.
        myTestBean.courseAttendanceFileUploaded(upload(file, FileInfo.SAVED));
        assertTrue(attendeeFileValidationBean.isValidationTakingPlace());
        awaitValidation();

        // Each line of "alice\nbob\n" comes back followed by a break tag, giving
        // "alice<br/>bob<br/>".
        assertEquals("alice<br/>bob<br/>", attendeeFileValidationBean.getFileAsText());
        assertEquals(100, attendeeFileValidationBean.getPercent());
        assertFalse(attendeeFileValidationBean.isValidationTakingPlace());
        // The uploaded file has been deleted once validation ends.
        assertFalse(file.exists());
        // At least once, because progress may be pushed more than once during a run.
        verify(renderManager, atLeastOnce()).requestRender(attendeeFileValidationBean);
    }

    @Test
    public void unsavedUploadStartsNothing() {
        // An INVALID status with no file must leave the percent at 0 and start no validation.
        myTestBean.courseAttendanceFileUploaded(upload(null, FileInfo.INVALID));

        assertFalse(attendeeFileValidationBean.isValidationTakingPlace());
        assertEquals(0, attendeeFileValidationBean.getPercent());
    }

    @Test
    public void missingFileStillEndsTheValidation() throws Exception {
        // A path that does not exist still reaches 100 percent with null text and exactly one
        // render request.
        attendeeFileValidationBean.validate(new File("no-such-attendee-file.txt"), 1L, new Date());
        awaitValidation();

        assertEquals(100, attendeeFileValidationBean.getPercent());
        assertFalse(attendeeFileValidationBean.isValidationTakingPlace());
        assertNull(attendeeFileValidationBean.getFileAsText());
        verify(renderManager).requestRender(attendeeFileValidationBean);
    }

    @Test
    public void closeValidationPopupResetsTheFlags() {
        attendeeFileValidationBean.setErrorFound(true);
        attendeeFileValidationBean.setValidationTakingPlace(true);
        attendeeFileValidationBean.setCurrentAttendeeNumber(3);

        myTestBean.closeValidationPopup(null);

        assertFalse(attendeeFileValidationBean.isErrorFound());
        assertFalse(attendeeFileValidationBean.isValidationTakingPlace());
        assertEquals(0, attendeeFileValidationBean.getCurrentAttendeeNumber());
    }

    @Test
    public void openTestQueuesTheNewWindowCall() {
        Map<String, Object> requestMap = new HashMap<String, Object>();
        // JavascriptContext keeps queued calls in this request map, so the test reads them back
        // from it.
        when(currentExternalContext().getRequestMap()).thenReturn(requestMap);

        myTestBean.openTest(null);

        assertTrue(JavascriptContext.getJavascriptCalls(requestMap)
                .contains("window.open('new.jspx', 'newWindow');"));
    }

    @Test
    public void openTestTwoRedirectsToTheServlet() throws Exception {
        ExternalContext externalContext = currentExternalContext();

        myTestBean.openTestTwo(null);

        verify(externalContext).redirect("testServlet");
    }

    @Test
    public void startProcessCompletesTheIndeterminateBar() {
        myTestBean.startProcess(null);

        // Waits up to five seconds for the render, and only then checks that the percent has
        // reached 100.
        verify(renderManager, timeout(5000)).requestRender(myTestBean);
        assertEquals(100, myTestBean.getPercent());
    }
}
