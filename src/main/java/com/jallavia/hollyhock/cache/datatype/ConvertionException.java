package com.jallavia.hollyhock.cache.datatype;

public class ConvertionException extends Exception {
	private static final long serialVersionUID = 1L;

  /**
   * Constructs a new instance.
   * @param mesg the detail message.
   * @param nested a throwable representing the cause of this throwable.
   */
  public ConvertionException(String mesg, Throwable nested) {
    super(mesg,nested);
  }

}
