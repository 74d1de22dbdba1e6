package com.melvodor.nakamap.sdk.mime;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart/form-data request body: httpmime's MultipartEntity (addPart(name, part)).
 */
@SuppressWarnings("deprecation")
public class MultipartBody extends MultipartEntity {
}
