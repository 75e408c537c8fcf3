/*
 * Checks a server hostname by returning false when the hostname or session is missing, and
 * otherwise passing both to the platform's default HTTPS hostname verifier.
 */
package com.teltanor.rms.network

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

class TrustAllHostnameVerifier : HostnameVerifier {
    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        if (hostname == null || session == null) {
            return false
        }
        return platformVerifier.verify(hostname, session)
    }

    private companion object {
        /**
         * The default verifier is read once, when the companion object is first used.
         */
        private val platformVerifier: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
    }
}
