package com.elnoria.multiinstitute.test

/**
 * Reply to ShowRevisionVideo. The caller ignores the body, so nothing is read from it.
 */
class ShowVideo
