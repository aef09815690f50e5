package ly.img.android.pesdk.backend.text_design.type

import androidx.annotation.IntRange
import ly.img.android.pesdk.kotlin_extension.butMax

class Words : ArrayList<String> {

    constructor() : super()
    constructor(initialCapacity: Int) : super(initialCapacity)
    constructor(c: Collection<String>) : super(c)
    /**
     * A lambda function to init the values of the words array. Replacement for arrayOf<String>.
     *
     * @param size The size of the new array.
     * @param init A lambda function with an index parameter that returns the initial value.
     */
    constructor(size: Int, init: (Int) -> String) : super(size) {
        // The capacity is preallocated, then filled in index order.
        repeat(size) { add(init(it)) }
    }

    /**
     * Tokenizes the text into words and filters out empty strings (which might be caused by 2 or more spaces).
     */
    fun splitIntoWords(text: String) {
        // Only empty tokens can survive split(" "); consecutive spaces produce them.
        addAll(text.split(" ").filter { it != " " && it != "" })
    }

    /**
     * Counts the number of characters that are contained in the words.
     */
    fun countNumberOfCharacters(): Int {
        return fold(0) { sum: Int, element: String ->
            sum + element.length
        }
    }


    /**
     * Joins the words into one string and adds the separator string inbetween.
     */
    fun joined(separator: String): String {
        // The first word has no leading separator; an empty list yields "".
        return foldIndexed("") { index, sum, value ->
            if (index == 0) value else sum + separator + value
        }

    }

    /**
     * Splits the words into exactly numberOfLines strings, each word joined by single spaces.
     * Example: 7 words into 3 lines gives 2 per line with 1 extra, so line sizes are 3, 2, 2. With
     * fewer words than lines, the trailing lines are empty strings.
     */
    fun joined(@IntRange(from = 1L) numberOfLines: Int = 1): List<String> {
        val result = ArrayList<String>(numberOfLines)
        val numberOfWords = size
        // Calculate lines splitting that is most evenly distributed
        val wordsPerLine = numberOfWords / numberOfLines
        val extraWords = numberOfWords % numberOfLines
        var lineStartPos = 0

        repeat(numberOfLines) { currentLine ->
            var line = ""

            // The first extraWords lines each take one more word, so line lengths differ by at
            // most one.
            val wordsThisLine = if (currentLine < extraWords) wordsPerLine + 1 else wordsPerLine
            // The end index never passes the last word.
            val lineEndPos = butMax(lineStartPos + wordsThisLine, numberOfWords) // Clamp to the number of words

            for (wordPos in lineStartPos until lineEndPos) {
                line += if (wordPos == lineStartPos) get(wordPos) else " ${get(wordPos)}"
            }

            lineStartPos = lineEndPos // Update the starting position for the next line
            result.add(line)
        }

        return result
    }

    fun copyInLowerCase(): Words {
        return Words(size) { index ->
            get(index).toLowerCase()
        }
    }

    fun copyInUpperCase(): Words {
        return Words(size) { index ->
            get(index).toUpperCase()
        }
    }
}
