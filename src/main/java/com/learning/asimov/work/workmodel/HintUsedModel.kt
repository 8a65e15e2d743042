package com.learning.asimov.work.workmodel

/**
 * Reply to InsertHintUsed. Callers ignore the body, so nothing is read from it.
 */
class HintUsedModel
