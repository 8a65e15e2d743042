/*
 * Holds a nullable book ID and chapter ID pair.
 */
package com.elnoria.multiinstitute.test.selftest

class BookChapterGson(BookID: String?, ChapterID: String?){
    var BookID : String? = BookID
    var ChapterID : String? = ChapterID
}
