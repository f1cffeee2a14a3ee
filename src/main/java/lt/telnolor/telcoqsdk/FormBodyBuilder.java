/*
 * Wraps OkHttp's form encoder to build a URL-encoded request body, skipping any field whose key or
 * value is null.
 */
package lt.telnolor.telcoqsdk;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

class FormBodyBuilder {
    final SpeedTestService service;
    FormEncodingBuilder formEncodingBuilder;

    FormBodyBuilder(SpeedTestService service){
        this.service = service;
        this.formEncodingBuilder = new FormEncodingBuilder();
    }

    final RequestBody build() {
        return formEncodingBuilder.build();
    }

    final void addField(String key, String text) {
        if (key != null && text != null) {
            formEncodingBuilder.add(key, text);
        }
    }
}
