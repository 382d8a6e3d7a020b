/*
 * Answers GET and POST alike by marking the response as a CSV download; no body is written.
 */
package org.test;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestServlet extends HttpServlet{

    private final String FILE_EXTENSION = ".txt";

	public void init(ServletConfig config) throws ServletException {
	}

	/**
	 * Delegates to doPost, so both methods give the same response.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
		doPost(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) {

        resp.setContentType("text/csv");
        StringBuilder sb = new StringBuilder();
        sb.append("attachment;filename=\"");
        sb.append("DownloadFile");
        sb.append(FILE_EXTENSION);
        sb.append("\"");
        // The header reads attachment;filename="DownloadFile.txt", so browsers offer the response
        // as a file to save.
        resp.setHeader("Content-Disposition", sb.toString());

	}

}
