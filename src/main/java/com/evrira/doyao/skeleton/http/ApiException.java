/*
 * Holds the HTTP layer's error types. ApiException wraps a cause together with a numeric code and
 * a message meant for display. Its nested ResultException carries a server or client error code
 * through converters and callbacks without a throws clause. The shared SAX ErrorHandler logs every
 * warning, error and fatal error, and rethrows none of them.
 */
package com.evrira.doyao.skeleton.http;

import android.util.Log;

import com.evrira.doyao.common.data.DataException;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public  class ApiException extends DataException {
  public static final int PARSE_ERROR = 1001; //解析数据错误
  public static final int UNKNOWN = 1000; //未知错误
  private int code;
  private String displayMessage;
  public static final SaxErrorHandler ERROR_HANDLER = new SaxErrorHandler();

  private static class SaxErrorHandler implements ErrorHandler {
    @Override public void warning(SAXParseException exception) throws SAXException {

      Log.e("SAXParseException", "SAXParseException:" +exception);

    }

    @Override public void error(SAXParseException exception) throws SAXException {
      Log.e("SAXParseException", "SAXParseException:" +exception);

    }

    @Override public void fatalError(SAXParseException exception) throws SAXException {
      Log.e("SAXParseException", "SAXParseException:" +exception);

    }
  }

  public ApiException(Throwable cause, int code) {
    super(cause);
    this.code = code;
  }

  /**
   * Copies the code and message out of the ResultException, so callers can read them without
   * unwrapping the cause.
   */
  public ApiException(ResultException e) {
    super(e);
    code = e.getErrCode();
    this.displayMessage = e.getMessage();

    Log.e("code", "code:" +code + ",displayMessage:" +displayMessage);

  }

  public int getCode() {
    return code;
  }

  public String getDisplayMessage() {
    return displayMessage;
  }

  /**
   * Appends the code to the tips; for example, code 1001 with tips "Bad data" gives "Bad
   * data(code:1001)".
   */
  public  void setDisplayMessage(String showTips) {
    this.displayMessage = showTips + "(code:" + code + ")";
  }

  /**
   * Unchecked, so it can escape Converter.convert and onSucess; errCode stays 0 unless the
   * constructor sets it, and each construction is logged.
   */
  public static class ResultException extends RuntimeException {
    private int errCode = 0;

    public ResultException(int errCode, String detailMessage) {
      super(detailMessage);

      this.errCode = errCode;

      Log.e("ResultException", "ResultException:" + detailMessage);

    }

    public int getErrCode() {
      return errCode;
    }
  }
}
