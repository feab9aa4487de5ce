package com.solnovik.confpal.c.util;

/**
 * Checked exception that carries an HTTP status code alongside the usual message and cause.
 */
public class ConfpalException extends Exception {

    private static final long serialVersionUID = 475022994858770424L;
    
    /**
     * Stays -1 for every constructor that takes no statusCode argument.
     */
    private int statusCode = -1;

    /**
     * Constructs a ConfpalException with the status code of the failed
     * response.
     *
     * @param statusCode code of the failed HTTP response
     *
     */
    public ConfpalException(int statusCode) {
    	super();
        this.statusCode = statusCode;
    }

    /**
     * Constructs a ConfpalException with the message and the error code
     * extracted from an error response.
     *
     * @param message the Error message of the failed request
     * @param statusCode code of the failed HTTP response
     *
     */
    public ConfpalException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    /**
     * Constructs a ConfpalException with the message and the error code
     * extracted from an error response.
     *
     * @param message the Error message of the failed request
     * @param e Any internal exception
     * @param statusCode code of the failed HTTP response
     *
     */
    public ConfpalException(String message, Exception e, int statusCode) {
        super(message, e);
        this.statusCode = statusCode;
    }
    
    /**
     * Constructs a ConfpalException with an internal exception
     *
     * @param message the Error message of the failed request
     * @param e Any internal exception
     *
     */
    public ConfpalException(String message, Exception e) {
        super(message, e);
    }
    
    /**
     * Constructs a ConfpalException with an internal exception
     *
     * @param e Any internal exception
     *
     */
    public ConfpalException(Exception e) {
        super(e);
    }
    
    /**
     * Constructs a ConfpalException with a message
     *
     * @param message the Error message of the failed request
     *
     *
     */
    public ConfpalException(String message) {
        super(message);
    }
    
    /**
     * Constructs a ConfpalException
     *
     */
    public ConfpalException() {
        super();
    }
    
    /**
     * Get the confpal status code included in the response
     *
     * @return the confpal status code
     */
    public int getStatusCode() {
        return statusCode;
    }

	/**
	 * Lets a caller attach or replace the status after construction.
	 */
	public void setStatusCode(int status) {
		this.statusCode = status;
	}

	/**
	 * A call that passes an Exception binds to the more specific Exception overloads above. These
	 * overloads are used only for other Throwables.
	 */
	public ConfpalException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ConfpalException(Throwable throwable) {
		super(throwable);
	}
}
