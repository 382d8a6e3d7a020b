/*
 * Calls the servlet's doGet with mocked request and response objects and checks that it marks the
 * response as a CSV file attachment.
 */
package org.test;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class TestServletTest {

    @Test
    public void getSendsTheDownloadAsAttachment() {
        HttpServletResponse resp = mock(HttpServletResponse.class);

        // The request mock has no stubs, so every call on it returns the mock's default value.
        new TestServlet().doGet(mock(HttpServletRequest.class), resp);

        verify(resp).setContentType("text/csv");
        verify(resp).setHeader("Content-Disposition", "attachment;filename=\"DownloadFile.txt\"");
    }
}
