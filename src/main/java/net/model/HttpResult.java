package net.model;

/**
 * The answer handed to a TextCallback: the response body.
 */
public class HttpResult<T> {
    private final T body;

    public HttpResult(T body) {
        this.body = body;
    }

    public T getBody() {
        return body;
    }
}
