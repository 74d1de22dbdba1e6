package com.melvodor.nakamap.sdk.mime.content;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;

import java.nio.charset.Charset;

/**
 * A text part of a multipart body: httpmime's StringBody.
 */
public class TextPart extends StringBody {

    public static TextPart create(String text, String mimeType, Charset charset) {
        return new TextPart(text, ContentType.create(mimeType, charset));
    }

    TextPart(String text, ContentType contentType) {
        super(text, contentType);
    }
}
