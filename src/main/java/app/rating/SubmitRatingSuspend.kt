package app.rating

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun I18nRatingActivityViewModel.submitRatingSuspend(rating: Int) {
    // The submission runs on the main dispatcher, and the caller suspends until it finishes.
    withContext(Dispatchers.Main) {
        submitToServerSuspend(rating)
    }
}
