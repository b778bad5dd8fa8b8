/*
 * Exception type for task import and export errors, adding no state beyond the message and cause
 * passed to TaskException.
 */
package com.seldania.sanscreen.task.interfaces.data.importexport;

import com.seldania.sanscreen.task.TaskException;

public class ExcelTaskException extends TaskException {

  private static final long serialVersionUID = 1L;

  public ExcelTaskException() {
    super();
  }

  public ExcelTaskException(String msg) {
    super(msg);
  }

  public ExcelTaskException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
