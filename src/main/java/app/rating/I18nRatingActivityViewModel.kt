/*
 * Holds the rating screen's state in a ViewModel, so it survives configuration changes. formState
 * starts at DIALOG. submitRating runs submitRatingSuspend in viewModelScope, which is cancelled
 * when the ViewModel is cleared.
 */
package app.rating

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import net.garvotec.android.commons.i18n.ui.FormState

/**
 * State of the translation-rating screen: the form state it shows and the data a rating is sent
 * with. [serverUrl] is the base URL of the ratings server (scheme, host and port).
 */
class I18nRatingActivityViewModel(
        val serverUrl: String,
        val project: String,
        val owner: String,
        val clientId: String,
        val appVersion: String
) : ViewModel() {

    val formState = MutableLiveData(FormState.DIALOG)

    fun submitRating(rating: Int) {
        viewModelScope.launch {
            submitRatingSuspend(rating)
        }
    }
}
