/*
 * Reads an uploaded text file on a background thread, gathers its lines into one HTML-ready
 * string, and reports progress through the inherited percent value and render manager. validate
 * stores the file, course id and date in fields, sets progress to 1 and starts an inner
 * ForkedProcess, which reads those fields straight from the enclosing bean. The worker writes
 * errorFound, errorMessage, fileAsText and the two status flags, which the page reads through the
 * getters. validationTakingPlace is true from validate until the worker ends, after which
 * validationJustFinished is true, and the file is deleted after a read without an IOException.
 */
package org.test;

import com.icesoft.faces.async.render.RenderManager;
import com.icesoft.faces.async.render.Renderable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("unchecked")
public class AttendeeFileValidationBean extends ProgressBarBean {

    private static final Log log = LogFactory.getLog(AttendeeFileValidationBean.class);

    private File fileToValidate;
    private List<String> uploadedAttendees;
    private int currentAttendeeNumber;
    /**
     * True from validate until the worker thread finishes; closeValidationPopup in MyTestBean also
     * clears it.
     */
    private boolean validationTakingPlace = false;
    private boolean validationJustFinished = false;
    private Long selectedCourseId;
    private Date courseAttendanceDate;
    private Long adminLicenceId;
    /**
     * Set by the worker when processing a line throws; errorMessage then holds that exception's
     * message, which may be null.
     */
    private boolean errorFound;
    private String errorMessage;
    private static final int DISPLAYED_LIST_SIZE = 5;
    /**
     * Whole file content with every line ending in <br/>, set only when the worker reads the file
     * without an IOException, and null before that.
     */
    private String fileAsText;

    public AttendeeFileValidationBean() {
        super();
        // Starts empty, so getUploadedAttendeesSize returns 0 rather than failing.
        uploadedAttendees = new ArrayList<String>();
    }

    public void setFileToValidate(File fileToValidate) {
        this.fileToValidate = fileToValidate;
    }

    public File getFileToValidate() {
        return fileToValidate;
    }

    public String getFileAsText() {
        return fileAsText;
    }

    public Long getSelectedCourseId() {
        return selectedCourseId;
    }

    public void setSelectedCourseId(Long selectedCourseId) {
        this.selectedCourseId = selectedCourseId;
    }

    public Long getAdminLicenceId() {
        return adminLicenceId;
    }

    public int getUploadedAttendeesSize() {
        return uploadedAttendees.size();
    }

    public void setAdminLicenceId(Long adminLicenceId) {
        this.adminLicenceId = adminLicenceId;
    }

    public Date getCourseAttendanceDate() {
        return courseAttendanceDate;
    }

    public void setCourseAttendanceDate(Date courseAttendanceDate) {
        this.courseAttendanceDate = courseAttendanceDate;
    }

    public void setCurrentAttendeeNumber(int currentAttendeeNumber) {
        this.currentAttendeeNumber = currentAttendeeNumber;
    }

    public int getCurrentAttendeeNumber() {
        return currentAttendeeNumber;
    }

    public void setValidationTakingPlace(boolean validationTakingPlace) {
        this.validationTakingPlace = validationTakingPlace;
    }

    public boolean isValidationTakingPlace() {
        return validationTakingPlace;
    }

    public void setValidationJustFinished(boolean validationJustFinished) {
        this.validationJustFinished = validationJustFinished;
    }

    public boolean isValidationJustFinished() {
        return validationJustFinished;
    }

    public void setErrorFound(boolean errorFound) {
        this.errorFound = errorFound;
    }

    public boolean isErrorFound() {
        return errorFound;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Stores its arguments in the fields that the worker thread reads, so they must be set before
     * the thread starts, as they are here.
     */
    public void validate(File file, Long selectedCourseId, Date courseAttendanceDate) {
        this.validationTakingPlace = true;
        this.fileToValidate = file;
        this.selectedCourseId = selectedCourseId;
        this.courseAttendanceDate = courseAttendanceDate;
        // Marks progress as started; the worker sets it to 100 when it ends, whether or not the
        // read succeeded.
        setPercent(1);
        // The caller returns at once while the file is read; this bean is passed as the Renderable
        // that receives the render requests.
        Thread t = new Thread(new ForkedProcess(this));
        t.start();
    }

    public class ForkedProcess implements Runnable {

        Renderable renderable;

        public ForkedProcess(Renderable r) {
            this.renderable = r;
        }

        public void run() {
            RenderManager renderManager = getRenderManager();
            Date now = new Date();
            // The deadline is fixed once per run, counted from the moment the worker starts.
            long deadlineMillis = now.getTime() + 5000;

            try (BufferedReader bufRdr = new BufferedReader(new FileReader(fileToValidate))) {

                String line = null;
                // Reset at the start of each run, so a later call to validate does not inherit the
                // previous error.
                errorFound = false;
                currentAttendeeNumber = 1;

                StringBuilder sb = new StringBuilder();

                //read each line of text file
                while ((line = bufRdr.readLine()) != null && !errorFound) {
                    // Only the first line waits: the inner loop spins until the deadline, and for
                    // later lines now is already past it. With three lines and a start at time t,
                    // line one is appended at about t+5000 ms and lines two and three right after.
                    try {

                        // busy-wait until five seconds after the start have passed
                        while (now.getTime() < deadlineMillis) {
                            now = new Date();
                        }
                        sb.append(line).append("\n");
                    } catch (Exception e) {
                        // Once set, the outer while condition ends the loop; the inner loop below
                        // has already drained the reader, so the text still holds the whole file.
                        errorFound = true;

                        errorMessage = e.getMessage();
                        // Add the current line to the file content.
                        sb.append(line).append("\n");
                        // Append remaining lines to the file content.
                        while ((line = bufRdr.readLine()) != null) {
                            sb.append(line).append("\n");
                        }
                    }

                    // Asks for a render after each line so the page can refresh during the read;
                    // skipped when no render manager is available.
                    if (renderManager != null) {
                        renderManager.requestRender(renderable);
                    }
                }

                // Closed before the delete below; on an IOException the try closes it.
                bufRdr.close();
                // For content "a\nb\n" this gives "a<br/>b<br/>".
                fileAsText = sb.toString().replaceAll("\n", "<br/>");
                fileToValidate.delete();
            } catch (FileNotFoundException e) {
                // If the file is missing or cannot be read, fileAsText keeps its old value, but
                // the steps below still mark the run as finished.
                log.error("File not found: ", e);
            } catch (IOException e) {
                log.error("Error writing to file: ", e);
            }

            setPercent(100);
            if (renderManager != null) {
                renderManager.requestRender(renderable);
            }

            // Set after the final render request, so that render may still see
            // validationTakingPlace as true.
            validationTakingPlace = false;
            validationJustFinished = true;

        }
    }

}
