package com.jallavia.hollyhock.cache.datatype;

/**
 * Unchecked, so the cache-value conversion methods, which declare no checked exceptions, can still
 * report parse and conversion failures to the caller.
 */
public class UncheckedConvertionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

/**
   * Constructs a new instance.
   */
  public UncheckedConvertionException() {
  }

  /**
   * Constructs a new instance.
   * @param mesg the detail message.
   */
  public UncheckedConvertionException(String mesg) {
    super(mesg);
  }

  /**
   * Constructs a new instance.
   * @param nested a throwable representing the cause of this throwable.
   */
  public UncheckedConvertionException(Throwable nested) {
    super(nested);
  }

  /**
   * Constructs a new instance.
   * @param mesg the detail message.
   * @param nested a throwable representing the cause of this throwable.
   */
  public UncheckedConvertionException(String mesg, Throwable nested) {
    super(mesg,nested);
  }

}
