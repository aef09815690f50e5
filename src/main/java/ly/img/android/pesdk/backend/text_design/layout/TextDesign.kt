package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.random.PseudoArrayRandom
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.random.SeedRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.kotlin_extension.requireAssetById
import kotlin.math.ceil
import kotlin.math.sqrt

/**
 * TextDesign class is able to take a simple text a width and all needed configuration
 * to generate a layout of a text. The class will use the [ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData] as representation
 * of this text and the ui elements needed.
 *
 * @see [ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData]
 */
abstract class TextDesign : AbstractAsset, Parcelable {

    /**
     * The config type of this asset.
     */
    override val configType: Class<out AbstractAsset>
        get() = TextDesign::class.java

    /**
     * This is the list of font identifiers which will be used to provide the font
     * information for the attributes.
     *
     */
    protected var fontIdentifiers: List<String> = listOf()

    /**
     * Fonts, resolved from the fontIdentifiers.
     *
     */
    protected open val fonts: Array<FontAsset> by lazy {
        // Resolving is lazy, because assetConfig needs the state handler. The first access before
        // bindStateHandler fails. An unknown identifier makes requireAssetById fail instead of
        // giving a null font.
        Array(fontIdentifiers.size) { assetConfig.requireAssetById(FontAsset::class, fontIdentifiers[it]) }
    }

    /**
     * Seed pool only for internal and temporary use.
     *
     */
    protected val seedPool = HashSet<SeedRandom>()

    /**
     * Pseudo random for finding a font style randomly.
     *
     */
    val pseudoFontRandom = PseudoArrayRandom { fonts }.alsoAddTo(seedPool)


    /**
     * Pseudo random for finding the number of lines randomly.
     *
     */
    private val pseudoLineNumberRandom = PseudoRandom().alsoAddTo(seedPool)

    /**
     * Pseudo random for distributing the words over the lines.
     *
     */
    private val pseudoWordsPerLineRandom = PseudoRandom().alsoAddTo(seedPool)

    /**
     * Full relative spacing between lines.
     *
     */
    protected var relativeLineSpacing: Float = 0f

    /**
     * The relative insets of the background which are still inside.
     * The inset means that no lines are crossing this border.
     *
     */
    protected val relativeInsets: MultiRect = MultiRect.permanent(0f, 0f, 0f, 0f)


    /**
     * Background object from which [ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData] can be created.
     *
     */
    protected open var background: TextDesignBackground? = null

    /**
     * State (model) handler for this object.
     * Useful if you need to access other parts of the UI like UI state.
     *
     * @see [bindStateHandler]
     */
    protected var stateHandler: StateHandler? = null
        get() {
            // Reading the property before bindStateHandler throws, so the later `!!` on it never
            // sees null.
            return field
                    ?: throw RuntimeException("You have to call bindStateHandler before you can render the layout")
        }

    /**
     * Internal alias for the asset config.
     *
     */
    protected val assetConfig: AssetConfig by lazy(LazyThreadSafetyMode.NONE) { stateHandler!!.getStateModel(AssetConfig::class.java) }

    /**
     * This is the secondary constructor which should be used to create instances of [TextDesign].
     *
     */
    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier) {
        this.fontIdentifiers = fontIdentifiers
    }

    /**
     * Default constructor to restore the object from the parcelable.
     *
     */
    constructor(parcel: Parcel) : super(parcel) {
        // Must read in the same order as writeToParcel writes: the superclass data first, then the
        // font identifier list.
        this.fontIdentifiers = parcel.createStringArrayList()!!
    }

    /**
     * With this function you can set a seed of the random calculation in your design.
     * If you set the same seed on the same designs, the text will result the same on the same position every time.
     *
     * @param seed the seed for the random calculation in this design.
     */
    fun setSeed(seed: Long) {
        // Every random source created with alsoAddTo gets the same seed, so the same seed, text
        // and width reproduce the same fonts, line count and word split.
        seedPool.forEach { it.seed = seed }
    }

    /**
     * Binds the state handler which is used to access the asset config.
     * Bind it before generating a layout.
     *
     * @param stateHandler the state handler to use.
     */
    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    /**
     * Get the font related to a row by the given index. Returns a pseudo random font.
     *
     * @param index the index of row.
     */
    protected open fun fontForRow(index: Int, words: Words): FontAsset = pseudoFontRandom.get()

    /**
     * Modifications of the input text might be necessary for a specific TextDesign.
     * Replacing tabs with spaces is only one example for a text modification which is necessarily for this design type.
     *
     * @param inputText is the original input of the user as plain text.
     * @return the text which will be used for the layout.
     */
    protected open fun modifiedText(inputText: String): String {
        // Line breaks and tabs become spaces so that the line breaks come only from the random
        // layout.
        return inputText.replace('\n', ' ').replace('\t', ' ')
    }

    /**
     * This method declares the minimum number of lines which will be used in the design of the text.
     * This might be not the exact number of lines which will be generated.
     * Depending on the characters and words per line the number of lines can differ to this number.
     *
     * @param words of the text.
     * @returns the minimum number of lines which should be used for the given words
     */
    protected open fun minimumNumberOfLines(words: Words): Int =
            ceil(sqrt(words.size.toDouble())).toInt()

    /**
     * This method declares the maximum number of lines which will be used in the design of the text.
     * This might be not the exact number of lines which will be generated.
     * Depending on the characters and words per line the number of lines can differ to this number.
     *
     * @param words of the text.
     * @returns the maximum number of lines which should be used for the given words
     */
    protected open fun maximumNumberOfLines(words: Words): Int {
        return words.size
    }

    /**
     * Calculates a the number of lines depending on the number of words and the count of line indices.
     *
     * @param words are the words which should be distributed over the lines.
     * @return the calculated number of lines.
     */
    private fun calculatedNumberOfLines(words: Words): Int {
        var lineCount = minimumNumberOfLines(words)

        // With at least MIN_LINE_COUNT_OF_RANDOM words, up to 40% more lines may be added, and at
        // least one. With 9 words the minimum is 3, 3 * 0.4 = 1.2 is truncated to 1, so 3 or 4
        // lines result.
        if (words.size >= MIN_LINE_COUNT_OF_RANDOM) lineCount +=
                pseudoLineNumberRandom.next(0..butMin(lineCount * RANDOM_ADDITIONAL_LINE_PERCENTAGE, 1f).toInt())

        // The line count is capped at the word count, so every line can hold at least one word.
        // For 1 to 3 words the square-root minimum never exceeds the word count.
        return butMax(lineCount, maximumNumberOfLines(words))
    }

    /**
     * Generate a new randomized array of words for each line.
     *
     * @param numberOfLines the desired amount of lines.
     * @param numberOfWords the words which will be split on the lines.
     * @return the array with number of words per line.
     */
    private fun randomizedNumberOfWordsPerLine(numberOfLines: Int, numberOfWords: Int): IntArray {
        // Zero lines with zero words is allowed and yields an empty array, so empty text produces
        // no lines instead of failing here.
        if (numberOfLines == 0 && numberOfWords > 0)
            throw IllegalArgumentException("zero lines by more then zero words")
        val wordsPerLine = IntArray(numberOfLines)
        // Every line starts with one word, so no line is empty. Only the words beyond the line
        // count are then spread at random.
        repeat(numberOfLines) { wordsPerLine[it] = 1 }

        for (index in numberOfLines until numberOfWords) {
            // Assumes next(n) returns a value in 0 until n, so every index lands inside the array.
            // Several surplus words may fall on the same line.
            wordsPerLine[pseudoWordsPerLineRandom.next(numberOfLines)]++
        }

        return wordsPerLine
    }

    /**
     * Generate a new array of words per line.
     * This function takes the given words and splits the words to single lines.
     *
     * @param words            the words which will be split over the lines.
     * @param numberOfWordsPerLine the array of how many words are on which line.
     * @return the array with lines and their words.
     */
    private fun textLines(words: Words, numberOfWordsPerLine: IntArray): ArrayList<Words> {
        val lines = ArrayList<Words>()
        var currentWordIndex = 0

        for (numberOfWords in numberOfWordsPerLine) {
            // The end index is clamped to the word count, so a line count that sums past the words
            // gives a shorter last sublist rather than an out-of-range exception.
            val list = words.subList(currentWordIndex, butMax(currentWordIndex + numberOfWords, words.size))
            lines.add(Words(list))
            currentWordIndex += numberOfWords
        }

        return lines
    }

    /**
     * Generate a new array of words per line.
     * This function takes the given words and splits the words to single lines.
     *
     * @param text the string which will be split over the lines.
     * @return the array with lines and their words.
     */
    private fun textLines(text: String): ArrayList<Words> {
        val words = Words()
        words.splitIntoWords(text)
        val numberOfLines = calculatedNumberOfLines(words)
        // Line count and word split use separate random sources, so changing how many numbers one
        // of them draws does not shift the values of the other.
        val numberOfWordsPerLine = randomizedNumberOfWordsPerLine(numberOfLines, words.size)
        return textLines(words, numberOfWordsPerLine)
    }

    /**
     * Calculate the word wraps for the given text.
     * The algorithm will make sure that every row has more than two characters.
     *
     * @param text the string which should be split
     * @return the array with lines and their words.
     */
    protected open fun validTextLines(text: String): ArrayList<Words> {
        val textLines = textLines(text) // splits the text into lines

        var indexOfLineWithLessThan3Chars: Int

        do {
            // Each pass merges one short line into a neighbour, and the loop stops once no short
            // line is left or a single line remains. A lone short line is therefore kept as it is.
            indexOfLineWithLessThan3Chars = textLines.indexOfFirst { it.countNumberOfCharacters() < 3 }
            if (indexOfLineWithLessThan3Chars > -1) {
                // The neighbours are read before removeAt shifts the indices. lineBefore and
                // lineAfter are the list objects themselves, so addAll changes them in place.
                val lineBefore = textLines.getOrNull(indexOfLineWithLessThan3Chars - 1)
                val lineAfter = textLines.getOrNull(indexOfLineWithLessThan3Chars + 1)
                val charCountOfLineBefore = lineBefore?.countNumberOfCharacters() ?: Int.MAX_VALUE
                val charCountOfLineAfter = lineAfter?.countNumberOfCharacters() ?: Int.MAX_VALUE
                // The short line joins whichever neighbour has fewer characters. A missing
                // neighbour counts as Int.MAX_VALUE, so the first line always merges forward and
                // the last line always merges backward. On a tie the line merges forward.
                if (charCountOfLineBefore < charCountOfLineAfter)
                    lineBefore?.addAll(textLines.removeAt(indexOfLineWithLessThan3Chars))
                else
                    lineAfter?.addAll(0, textLines.removeAt(indexOfLineWithLessThan3Chars))
            }

        } while (indexOfLineWithLessThan3Chars > -1 && textLines.size > 1)

        return textLines
    }

    /**
     * Modify the calculated and validated lines.
     * This might be to trim the row but keep the word wraps.
     * By default the input lines are returned unchanged.
     *
     * @param inputLines the lines with their words which should be modified.
     * @return the modified list of words on lines.
     */
    protected open fun modifiedLines(inputLines: ArrayList<Words>): ArrayList<Words> {
        return inputLines
    }

    /**
     * Generate the given text to a list of words grouped by lines.
     * If you want to know exactly what is displayed on the rendered text view, ask for the [TextDesignLayoutData].
     *
     * @param text the text which should be inserted on the layout
     * @param width the width of the layout element
     * @return the lines with words in it. The background and the ui elements are generated in the [TextDesignLayoutData].
     * You can ask for the height of the resulting layout in the [TextDesignLayoutData].
     */
    open fun generateLayoutData(text: String, width: Float): TextDesignLayoutData {
        val updatedText = modifiedText(text) // change or trim something for the text
        val lines = modifiedLines(validTextLines(updatedText)) // split the text into valid lines

        // The insets are fractions of the full width. With width 100 and left and right insets of
        // 0.1 each, rows are laid out in 80.
        val insetWidth = width - width * relativeInsets.left - width * relativeInsets.right

        val rows = layoutRows(lines, insetWidth) //configure rows with position and attributes for font and size

        // The full width and the insets are passed on, so the layout data can place the inset rows
        // within the whole width.
        return TextDesignLayoutData(updatedText, lines, relativeInsets,
                relativeLineSpacing, rows, background, width)
    }

    /**
     * This function creates a laid out row for every line. The row is a part of the [TextDesignLayoutData] and takes care of font and spacing.
     *
     * @param lines list of rows with words in it.
     * @param width of the layout.
     * @return the output list of laid out rows.
     */
    protected open fun layoutRows(lines: ArrayList<Words>, width: Float): MutableList<TextDesignRow> = ArrayList<TextDesignRow>(lines.size).apply {
        lines.forEachIndexed { index, words ->
            val attributes = TextDesignAttributes(
                    fontForRow(index, lines[index]))
            val row = randomLayoutRow(words, index, width, attributes)
            // layout() runs once per row here, before the row is stored, so the rows are already
            // measured in the result.
            row.layout()
            add(row)
        }
    }

    /**
     * Generate a single simple [TextDesignRowSingle] with the given words.
     *
     * @param words      the words a row need to be rendered.
     * @param index      of the given row in the list of rows.
     * @param width      of the background.
     * @param attributes the text attributes to use to length, width etc.
     * @return the current [TextDesignRow] a simple row with words.
     */
    protected open fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow =
            TextDesignRowSingle(words, width, attributes)

    /**
     * write only the needed changes to the [Parcel].
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or [Parcelable.PARCELABLE_WRITE_RETURN_VALUE].
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // This order must match the Parcel constructor, which reads the list right after the
        // superclass data.
        dest.writeStringList(fontIdentifiers)
    }

    companion object {
        /**
         * This is the minimum number of words for a text to add a random number of additional lines.
         * If the number of words is less than this, no additional lines are added randomly.
         */
        const val MIN_LINE_COUNT_OF_RANDOM = 4

        /**
         * This parameter defines how much additional lines the [calculatedNumberOfLines]
         * might generate.
         */
        const val RANDOM_ADDITIONAL_LINE_PERCENTAGE = .4f
    }
}
