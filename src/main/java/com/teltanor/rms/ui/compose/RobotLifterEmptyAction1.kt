/*
 * Private no-op lambda that takes no arguments and returns Unit.
 */
package com.teltanor.rms.ui.compose

private val RobotLifterEmptyAction1 = {}
