/*
 * Posts a rating as JSON to the ratings endpoint of a public project on the configured server and
 * publishes the outcome through formState. Owner and project are URL-encoded into the path, and
 * the body carries clientId, appVersion and rating. Only response codes 200 and 201 count as
 * success. Any thrown error is logged and reported as ERROR instead of propagating.
 */
package app.rating

import app.common.AppLogger
import net.garvotec.android.commons.i18n.ui.FormState
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

internal suspend fun I18nRatingActivityViewModel.submitToServerSuspend(rating: Int) {
    try {
        val urlEncodedUser = URLEncoder.encode(owner, "UTF8")
        val urlEncodedProject = URLEncoder.encode(project, "UTF8")
        val url = URL("${serverUrl}/v1/projects/public/$urlEncodedUser/$urlEncodedProject/ratings")
        val json = JSONObject()
        json.put("clientId", clientId)
        json.put("appVersion", appVersion)
        json.put("rating", rating)
        AppLogger.debug("Sending %s to %s", json.toString(), url)
        val httpUrlConnection = url.openConnection() as HttpURLConnection
        httpUrlConnection.apply {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("accept", "application/json")
        }
        // Closing the writer through use ends the request body before the response code is read
        // below.
        OutputStreamWriter(httpUrlConnection.getOutputStream()).use {
            it.write(json.toString())
            it.flush()
        }
        AppLogger.debug(
            "Response code: %d, message: %s",
            httpUrlConnection.responseCode,
            httpUrlConnection.responseMessage
        )

        val responseCode = httpUrlConnection.responseCode
        // postValue may be called off the main thread, as happens when this runs on the IO
        // dispatcher. Any other code, for example 204, becomes ERROR.
        formState.postValue(
            if (responseCode != 200 && responseCode != 201) FormState.ERROR else FormState.SUCCESS)
    } catch (t: Throwable) {
        AppLogger.wtfWithThrowable(t, "Error while submitting to the server")
        formState.postValue(FormState.ERROR)
    }

}
