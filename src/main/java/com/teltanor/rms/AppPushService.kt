/*
 * Declares `AppPushService` as a class with no members.
 */
package com.teltanor.rms

class AppPushService
