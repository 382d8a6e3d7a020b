/*
 * Backs a test page: it holds a 30-entry list for display, opens a new window or redirects to
 * testServlet, and hands uploaded files to AttendeeFileValidationBean. The upload listener passes
 * the saved file to validate, and closeValidationPopup resets that bean's error and status fields.
 * The inherited asynchronous task is empty here, so startProcess only sets progress to 100 and
 * requests a render.
 */
package org.test;

import com.icesoft.faces.async.render.RenderManager;
import com.icesoft.faces.component.inputfile.FileInfo;
import com.icesoft.faces.component.inputfile.InputFile;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MyTestBean extends IndeterminateProgressBarBean {

    private List<String> testList = new ArrayList<String>();
    private Date date;
    private RenderManager renderManager;

    /**
     * Must be set through its setter before an upload or popup close, since both listeners call it
     * without a null check.
     */
    private AttendeeFileValidationBean attendeeFileValidationBean;

    private static final Log log = LogFactory.getLog(MyTestBean.class);

    public MyTestBean(){
    	
    	   // Fills the entries "number : 0" to "number : 29".
    	   for(int i=0; i<30; i++){
    		   testList.add("number : " + i);
    	   }
    }

    public void performAsynchronousTask(){
    }

    public List<String> getTestList() {
        return testList;
    }

    public void setTestList(List<String> testList) {
        this.testList = testList;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void openTest(ActionEvent event){
        // Adds JavaScript to the response that opens new.jspx in a browser window named newWindow.
        JavascriptContext.addJavascriptCall(FacesContext.getCurrentInstance(), "window.open('new.jspx', 'newWindow');");
    }

    public void setAttendeeFileValidationBean(AttendeeFileValidationBean attendeeFileValidationBean) {
        this.attendeeFileValidationBean = attendeeFileValidationBean;
    }

    public AttendeeFileValidationBean getAttendeeFileValidationBean() {
        return attendeeFileValidationBean;
    }

    public void openTestTwo(ActionEvent event){

        ExternalContext external = FacesContext.getCurrentInstance().getExternalContext();

        try {
            // A relative redirect to the servlet path; an IOException is only printed.
            external.redirect("testServlet");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void courseAttendanceFileUploaded(ActionEvent event) {
        log.info("now uploading file");
        InputFile inputFile = (InputFile)event.getSource();
        FileInfo fileInfo = inputFile.getFileInfo();
        // Files the input component does not report as saved are ignored.
        if (fileInfo.isSaved()) {
            // The course id is fixed at 1 and the attendance date is the moment of upload.
            attendeeFileValidationBean.validate(fileInfo.getFile(), new Long(1), new Date());
        }
    }

    public void closeValidationPopup(ActionEvent event) {
        attendeeFileValidationBean.setErrorFound(false);
        attendeeFileValidationBean.setValidationTakingPlace(false);
        attendeeFileValidationBean.setCurrentAttendeeNumber(0);
    }

    /**
     * Returns the injected render manager, which the inherited worker uses to request a render; it
     * is null until setRenderManager is called.
     */
    public RenderManager getRenderManager() {
        return this.renderManager;
    }

    public void setRenderManager(RenderManager renderManager) {
        this.renderManager = renderManager;
    }
}
