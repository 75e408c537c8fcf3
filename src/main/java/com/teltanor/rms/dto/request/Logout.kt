/*
 * Clears the saved login by writing an empty string to the "loginInfo" key in the app's
 * preferences DataStore, instead of removing the key.
 */
package com.teltanor.rms.dto.request

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import com.teltanor.rms.App
import com.teltanor.rms.dataStore
import com.teltanor.rms.viewmodels.RobotSelectedViewModel

internal suspend fun RobotSelectedViewModel.logout() {
    val key = stringPreferencesKey("loginInfo")
    // edit suspends until the change is written, so the caller resumes only after the cleared
    // value is stored.
    App.appContext.dataStore.edit { preferences ->
        preferences[key] = ""
    }
}
