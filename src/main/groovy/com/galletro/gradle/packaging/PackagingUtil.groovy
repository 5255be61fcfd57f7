/*
 * Formats the current local time as an ISO 8601 string with milliseconds and a zone offset,
 * building a new formatter on each call.
 */
package com.galletro.gradle.packaging

import java.text.SimpleDateFormat

class PackagingUtil {

    static final String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"

    static String getDateTime() {
        Date currentDate = new Date()
        SimpleDateFormat isoFormat = new SimpleDateFormat(ISO_DATE_FORMAT)
        return isoFormat.format(currentDate)
    }
}
