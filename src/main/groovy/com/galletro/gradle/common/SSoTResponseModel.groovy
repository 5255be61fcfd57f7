/*
 * Untyped four-field data holder with Groovy-generated getters and setters.
 */
package com.galletro.gradle.common

class SSoTResponseModel {
    def policy
    def reconResp
    def message
    def sSOTVersion
}
