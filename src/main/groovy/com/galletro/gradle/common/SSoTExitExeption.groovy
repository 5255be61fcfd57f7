/*
 * A GradleException subtype offering constructors with no message, a message, or a message plus
 * cause.
 */
package com.galletro.gradle.common

import org.gradle.api.GradleException

class SSoTExitExeption extends GradleException {
    public SSoTExitExeption() {
    }
    public SSoTExitExeption(String message, Throwable cause) {
        super(message, cause)
    }
    public SSoTExitExeption(String message) {
        super(message)
    }
}
