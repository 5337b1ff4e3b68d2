package network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A request to the SDK backend: an endpoint path on the SDK host, a method and headers. Its
 * outcome arrives through a Callback.
 */
public class Request {

    /**
     * The outcome of a request: a response or an error, a failure that will be retried, and the
     * end of the request.
     */
    public interface Callback<R, E> {
        void onSuccess(R response);

        void onFailure(E failure);

        void onError(E error);

        void onComplete();
    }

    private final String endpoint;
    private final String method;
    private final List<Header> headers;

    private Request(Builder builder) {
        this.endpoint = builder.endpoint;
        this.method = builder.method;
        this.headers = Collections.unmodifiableList(new ArrayList<>(builder.headers));
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getMethod() {
        return method;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    /**
     * The full URL: the endpoint on the SDK host.
     */
    public String getUrl() {
        return "https://" + Endpoints.PRIMARY_HOST + endpoint;
    }

    @Override
    public String toString() {
        return method + " " + getUrl() + " " + headers;
    }

    public static class Builder {
        private String endpoint = "";
        private String method = "GET";
        private final List<Header> headers = new ArrayList<>();

        public Builder endpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder addHeader(Header header) {
            headers.add(header);
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
