package app.rating

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun I18nRatingActivityViewModel.submitRatingSuspend(rating: Int) {
    // The submission runs on the IO dispatcher, and the caller suspends until it finishes.
    withContext(Dispatchers.IO) {
        submitToServerSuspend(rating)
    }
}
