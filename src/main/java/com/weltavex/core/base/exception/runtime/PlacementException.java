package com.weltavex.core.base.exception.runtime;

import com.weltavex.core.base.exception.RSPRuntimeException;
import com.weltavex.core.base.model.ParameterizedElement;

/**
 * The Class PlacementException.
 *
 */
public class PlacementException extends RSPRuntimeException {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The element. */
    private ParameterizedElement element;

    /** The message. */
    private String message;

    /**
     * Instantiates a new placement exception.
     */
    public PlacementException() {
        super();
    }

    /**
     * Instantiates a new placement exception.
     *
     * @param element the element
     * @param message the message
     */
    public PlacementException(ParameterizedElement element, String message) {
        // Passes no detail message and no cause. The text is kept in the own field because
        // getMessage() is overridden.
        super(null, null);
        this.element = element;
        this.message = message;
    }

    /**
     * Instantiates a new placement exception.
     *
     * @param element the element
     * @param message the message
     * @param cause the cause
     */
    public PlacementException(ParameterizedElement element, String message, Throwable cause) {
        super(null, cause);
        this.element = element;
        this.message = message;
    }

    /**
     * Gets the element.
     *
     * @return the element
     */
    public ParameterizedElement getElement() {
        return element;
    }

    /**
     * Sets the element.
     *
     * @param element the new element
     */
    public void setElement(ParameterizedElement element) {
        this.element = element;
    }

    /**
     * Sets the message.
     *
     * @param message the new message
     */
    public void setMessage(String message) {
        // Replaces the text shown after the placement header line.
        this.message = message;
    }

    /* (non-Javadoc)
     * @see com.weltavex.core.base.exception.RSPRuntimeException#getMessage()
     */
    @Override
    public String getMessage() {
        StringBuilder stb = new StringBuilder();
        stb.append("Placement failed for element ");
        // The element and its locator must be non-null when the message is built. The no-arg
        // constructor leaves the element null, so setElement must be called first.
        stb.append(element.getLocator().toString());
        stb.append(".\n");
        stb.append(message);
        Throwable throwable = super.getCause();
        // Every cause is appended with its class name, however deep the chain goes.
        while(throwable != null) {
            stb.append("\nCaused by underlying ");
            stb.append(throwable.getClass().getSimpleName());
            stb.append(":\n");
            stb.append(throwable.getMessage());
            throwable = throwable.getCause();
        }

        return stb.toString();
    }
}
