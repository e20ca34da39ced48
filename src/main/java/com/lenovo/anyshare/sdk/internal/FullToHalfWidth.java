/*
 * Looks up single characters in a fixed table and returns their half-width replacement as a
 * String, or null when the character is not a key. The table is filled once in the static
 * initializer and afterwards is only read through toHalfWidth, so there is no setup call and no
 * per-instance state. Values are Strings rather than chars because a voiced or semi-voiced kana
 * expands to two characters: the base kana followed by a separate sound mark. Several different
 * inputs share one output, so the conversion cannot be reversed.
 */
package com.lenovo.anyshare.sdk.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * 将全角字符及平假名、片假名转换为对应的半角字符
 */
class FullToHalfWidth {

    /**
     * Maps each input character to replacement text of one or two chars. No value put into it is
     * null, so toHalfWidth can treat null as not listed.
     */
    private static final Map<Character, String> charMap;

    static {
        // A plain HashMap that is written only here, during class initialization.
        charMap = new HashMap<Character, String>();
        charMap.put('、', "\uff64");
        charMap.put('。', "\uff61");
        charMap.put('「', "\uff62");
        charMap.put('」', "\uff63");
        // Both '〜' and the full-width '～' further down become an ASCII '~'.
        charMap.put('〜', "~");
        charMap.put('ぁ', "\uff67");
        charMap.put('あ', "\uff71");
        charMap.put('ぃ', "\uff68");
        charMap.put('い', "\uff72");
        charMap.put('ぅ', "\uff69");
        charMap.put('う', "\uff73");
        charMap.put('ぇ', "\uff6a");
        charMap.put('え', "\uff74");
        charMap.put('ぉ', "\uff6b");
        charMap.put('お', "\uff75");
        charMap.put('か', "\uff76");
        charMap.put('が', "\uff76\uff9e");
        charMap.put('き', "\uff77");
        charMap.put('ぎ', "\uff77\uff9e");
        charMap.put('く', "\uff78");
        charMap.put('ぐ', "\uff78\uff9e");
        charMap.put('け', "\uff79");
        charMap.put('げ', "\uff79\uff9e");
        charMap.put('こ', "\uff7a");
        charMap.put('ご', "\uff7a\uff9e");
        charMap.put('さ', "\uff7b");
        charMap.put('ざ', "\uff7b\uff9e");
        charMap.put('し', "\uff7c");
        charMap.put('じ', "\uff7c\uff9e");
        charMap.put('す', "\uff7d");
        charMap.put('ず', "\uff7d\uff9e");
        charMap.put('せ', "\uff7e");
        charMap.put('ぜ', "\uff7e\uff9e");
        charMap.put('そ', "\uff7f");
        charMap.put('ぞ', "\uff7f\uff9e");
        charMap.put('た', "\uff80");
        charMap.put('だ', "\uff80\uff9e");
        charMap.put('ち', "\uff81");
        charMap.put('ぢ', "\uff81\uff9e");
        charMap.put('っ', "\uff6f");
        charMap.put('つ', "\uff82");
        charMap.put('づ', "\uff82\uff9e");
        charMap.put('て', "\uff83");
        charMap.put('で', "\uff83\uff9e");
        charMap.put('と', "\uff84");
        charMap.put('ど', "\uff84\uff9e");
        charMap.put('な', "\uff85");
        // The な and ま rows have no voiced forms here, so every entry in them is a single char.
        charMap.put('に', "\uff86");
        charMap.put('ぬ', "\uff87");
        charMap.put('ね', "\uff88");
        charMap.put('の', "\uff89");
        charMap.put('は', "\uff8a");
        charMap.put('ば', "\uff8a\uff9e");
        charMap.put('ぱ', "\uff8a\uff9f");
        charMap.put('ひ', "\uff8b");
        charMap.put('び', "\uff8b\uff9e");
        charMap.put('ぴ', "\uff8b\uff9f");
        charMap.put('ふ', "\uff8c");
        charMap.put('ぶ', "\uff8c\uff9e");
        charMap.put('ぷ', "\uff8c\uff9f");
        charMap.put('へ', "\uff8d");
        charMap.put('べ', "\uff8d\uff9e");
        charMap.put('ぺ', "\uff8d\uff9f");
        charMap.put('ほ', "\uff8e");
        charMap.put('ぼ', "\uff8e\uff9e");
        charMap.put('ぽ', "\uff8e\uff9f");
        charMap.put('ま', "\uff8f");
        charMap.put('み', "\uff90");
        charMap.put('む', "\uff91");
        charMap.put('め', "\uff92");
        charMap.put('も', "\uff93");
        // The small ゃ, ゅ and ょ get values distinct from や, ゆ and よ.
        charMap.put('ゃ', "\uff6c");
        charMap.put('や', "\uff94");
        charMap.put('ゅ', "\uff6d");
        charMap.put('ゆ', "\uff95");
        charMap.put('ょ', "\uff6e");
        charMap.put('よ', "\uff96");
        charMap.put('ら', "\uff97");
        charMap.put('り', "\uff98");
        charMap.put('る', "\uff99");
        charMap.put('れ', "\uff9a");
        charMap.put('ろ', "\uff9b");
        charMap.put('ゎ', "\uff9c");
        charMap.put('わ', "\uff9c");
        // 'ゐ' and 'ゑ' reuse the values of 'い' and 'え'.
        charMap.put('ゐ', "\uff72");
        charMap.put('ゑ', "\uff74");
        charMap.put('を', "\uff66");
        charMap.put('ん', "\uff9d");
        // The standalone sound marks give the same single chars that the voiced entries append.
        charMap.put('゛', "\uff9e");
        charMap.put('゜', "\uff9f");
        charMap.put('ァ', "\uff67");
        charMap.put('ア', "\uff71");
        charMap.put('ィ', "\uff68");
        charMap.put('イ', "\uff72");
        charMap.put('ゥ', "\uff69");
        charMap.put('ウ', "\uff73");
        charMap.put('ェ', "\uff6a");
        charMap.put('エ', "\uff74");
        charMap.put('ォ', "\uff6b");
        charMap.put('オ', "\uff75");
        charMap.put('カ', "\uff76");
        charMap.put('ガ', "\uff76\uff9e");
        charMap.put('キ', "\uff77");
        charMap.put('ギ', "\uff77\uff9e");
        charMap.put('ク', "\uff78");
        charMap.put('グ', "\uff78\uff9e");
        charMap.put('ケ', "\uff79");
        charMap.put('ゲ', "\uff79\uff9e");
        charMap.put('コ', "\uff7a");
        charMap.put('ゴ', "\uff7a\uff9e");
        charMap.put('サ', "\uff7b");
        charMap.put('ザ', "\uff7b\uff9e");
        charMap.put('シ', "\uff7c");
        charMap.put('ジ', "\uff7c\uff9e");
        charMap.put('ス', "\uff7d");
        charMap.put('ズ', "\uff7d\uff9e");
        charMap.put('セ', "\uff7e");
        charMap.put('ゼ', "\uff7e\uff9e");
        charMap.put('ソ', "\uff7f");
        charMap.put('ゾ', "\uff7f\uff9e");
        charMap.put('タ', "\uff80");
        charMap.put('ダ', "\uff80\uff9e");
        charMap.put('チ', "\uff81");
        charMap.put('ヂ', "\uff81\uff9e");
        charMap.put('ッ', "\uff6f");
        charMap.put('ツ', "\uff82");
        charMap.put('ヅ', "\uff82\uff9e");
        charMap.put('テ', "\uff83");
        charMap.put('デ', "\uff83\uff9e");
        charMap.put('ト', "\uff84");
        charMap.put('ド', "\uff84\uff9e");
        charMap.put('ナ', "\uff85");
        charMap.put('ニ', "\uff86");
        charMap.put('ヌ', "\uff87");
        charMap.put('ネ', "\uff88");
        charMap.put('ノ', "\uff89");
        charMap.put('ハ', "\uff8a");
        charMap.put('バ', "\uff8a\uff9e");
        charMap.put('パ', "\uff8a\uff9f");
        charMap.put('ヒ', "\uff8b");
        charMap.put('ビ', "\uff8b\uff9e");
        charMap.put('ピ', "\uff8b\uff9f");
        charMap.put('フ', "\uff8c");
        charMap.put('ブ', "\uff8c\uff9e");
        charMap.put('プ', "\uff8c\uff9f");
        charMap.put('ヘ', "\uff8d");
        charMap.put('ベ', "\uff8d\uff9e");
        charMap.put('ペ', "\uff8d\uff9f");
        charMap.put('ホ', "\uff8e");
        charMap.put('ボ', "\uff8e\uff9e");
        charMap.put('ポ', "\uff8e\uff9f");
        charMap.put('マ', "\uff8f");
        charMap.put('ミ', "\uff90");
        charMap.put('ム', "\uff91");
        charMap.put('メ', "\uff92");
        charMap.put('モ', "\uff93");
        charMap.put('ャ', "\uff6c");
        charMap.put('ヤ', "\uff94");
        charMap.put('ュ', "\uff6d");
        charMap.put('ユ', "\uff95");
        charMap.put('ョ', "\uff6e");
        charMap.put('ヨ', "\uff96");
        charMap.put('ラ', "\uff97");
        charMap.put('リ', "\uff98");
        charMap.put('ル', "\uff99");
        charMap.put('レ', "\uff9a");
        charMap.put('ロ', "\uff9b");
        charMap.put('ヮ', "\uff9c");
        charMap.put('ワ', "\uff9c");
        charMap.put('ヰ', "\uff72");
        charMap.put('ヱ', "\uff74");
        charMap.put('ヲ', "\uff66");
        charMap.put('ン', "\uff9d");
        charMap.put('ヴ', "\uff73\uff9e");
        // The small 'ヵ' and 'ヶ' share the values of 'カ' and 'ケ'.
        charMap.put('ヵ', "\uff76");
        charMap.put('ヶ', "\uff79");
        charMap.put('・', "\uff65");
        charMap.put('ー', "\uff70");
        // From here to '～', each full-width ASCII form maps to one plain ASCII char. Plain ASCII
        // itself is not a key, so toHalfWidth('!') returns null rather than "!".
        charMap.put('！', "!");
        charMap.put('＂', "\"");
        charMap.put('＃', "#");
        charMap.put('＄', "$");
        charMap.put('％', "%");
        charMap.put('＆', "&");
        // The escaped quote is simply the one-char string holding an apostrophe.
        charMap.put('＇', "\'");
        charMap.put('（', "(");
        charMap.put('）', ")");
        charMap.put('＊', "*");
        charMap.put('＋', "+");
        charMap.put('，', ",");
        charMap.put('－', "-");
        charMap.put('．', ".");
        charMap.put('／', "/");
        // Digits convert one to one: '７' gives "7".
        charMap.put('０', "0");
        charMap.put('１', "1");
        charMap.put('２', "2");
        charMap.put('３', "3");
        charMap.put('４', "4");
        charMap.put('５', "5");
        charMap.put('６', "6");
        charMap.put('７', "7");
        charMap.put('８', "8");
        charMap.put('９', "9");
        charMap.put('：', ":");
        charMap.put('；', ";");
        charMap.put('＜', "<");
        charMap.put('＝', "=");
        charMap.put('＞', ">");
        charMap.put('？', "?");
        charMap.put('＠', "@");
        // Case is kept: 'Ａ' gives "A" and 'ａ' gives "a".
        charMap.put('Ａ', "A");
        charMap.put('Ｂ', "B");
        charMap.put('Ｃ', "C");
        charMap.put('Ｄ', "D");
        charMap.put('Ｅ', "E");
        charMap.put('Ｆ', "F");
        charMap.put('Ｇ', "G");
        charMap.put('Ｈ', "H");
        charMap.put('Ｉ', "I");
        charMap.put('Ｊ', "J");
        charMap.put('Ｋ', "K");
        charMap.put('Ｌ', "L");
        charMap.put('Ｍ', "M");
        charMap.put('Ｎ', "N");
        charMap.put('Ｏ', "O");
        charMap.put('Ｐ', "P");
        charMap.put('Ｑ', "Q");
        charMap.put('Ｒ', "R");
        charMap.put('Ｓ', "S");
        charMap.put('Ｔ', "T");
        charMap.put('Ｕ', "U");
        charMap.put('Ｖ', "V");
        charMap.put('Ｗ', "W");
        charMap.put('Ｘ', "X");
        charMap.put('Ｙ', "Y");
        charMap.put('Ｚ', "Z");
        charMap.put('［', "[");
        // Both this full-width backslash and '￥' at the end of the table give a single backslash.
        charMap.put('＼', "\\");
        charMap.put('］', "]");
        charMap.put('＾', "^");
        charMap.put('＿', "_");
        charMap.put('ａ', "a");
        charMap.put('ｂ', "b");
        charMap.put('ｃ', "c");
        charMap.put('ｄ', "d");
        charMap.put('ｅ', "e");
        charMap.put('ｆ', "f");
        charMap.put('ｇ', "g");
        charMap.put('ｈ', "h");
        charMap.put('ｉ', "i");
        charMap.put('ｊ', "j");
        charMap.put('ｋ', "k");
        charMap.put('ｌ', "l");
        charMap.put('ｍ', "m");
        charMap.put('ｎ', "n");
        charMap.put('ｏ', "o");
        charMap.put('ｐ', "p");
        charMap.put('ｑ', "q");
        charMap.put('ｒ', "r");
        charMap.put('ｓ', "s");
        charMap.put('ｔ', "t");
        charMap.put('ｕ', "u");
        charMap.put('ｖ', "v");
        charMap.put('ｗ', "w");
        charMap.put('ｘ', "x");
        charMap.put('ｙ', "y");
        charMap.put('ｚ', "z");
        charMap.put('｛', "{");
        charMap.put('｜', "|");
        charMap.put('｝', "}");
        charMap.put('～', "~");
        // Half-width kana and punctuation map to themselves, so text that is already half-width
        // comes back unchanged instead of as null.
        charMap.put('｡', "\uff61");
        charMap.put('｢', "\uff62");
        charMap.put('｣', "\uff63");
        charMap.put('､', "\uff64");
        charMap.put('･', "\uff65");
        charMap.put('ｦ', "\uff66");
        charMap.put('ｧ', "\uff67");
        charMap.put('ｨ', "\uff68");
        charMap.put('ｩ', "\uff69");
        charMap.put('ｪ', "\uff6a");
        charMap.put('ｫ', "\uff6b");
        charMap.put('ｬ', "\uff6c");
        charMap.put('ｭ', "\uff6d");
        charMap.put('ｮ', "\uff6e");
        charMap.put('ｯ', "\uff6f");
        charMap.put('ｰ', "\uff70");
        charMap.put('ｱ', "\uff71");
        charMap.put('ｲ', "\uff72");
        charMap.put('ｳ', "\uff73");
        charMap.put('ｴ', "\uff74");
        charMap.put('ｵ', "\uff75");
        charMap.put('ｶ', "\uff76");
        charMap.put('ｷ', "\uff77");
        charMap.put('ｸ', "\uff78");
        charMap.put('ｹ', "\uff79");
        charMap.put('ｺ', "\uff7a");
        charMap.put('ｻ', "\uff7b");
        charMap.put('ｼ', "\uff7c");
        charMap.put('ｽ', "\uff7d");
        charMap.put('ｾ', "\uff7e");
        charMap.put('ｿ', "\uff7f");
        charMap.put('ﾀ', "\uff80");
        charMap.put('ﾁ', "\uff81");
        charMap.put('ﾂ', "\uff82");
        charMap.put('ﾃ', "\uff83");
        charMap.put('ﾄ', "\uff84");
        charMap.put('ﾅ', "\uff85");
        charMap.put('ﾆ', "\uff86");
        charMap.put('ﾇ', "\uff87");
        charMap.put('ﾈ', "\uff88");
        charMap.put('ﾉ', "\uff89");
        charMap.put('ﾊ', "\uff8a");
        charMap.put('ﾋ', "\uff8b");
        charMap.put('ﾌ', "\uff8c");
        charMap.put('ﾍ', "\uff8d");
        charMap.put('ﾎ', "\uff8e");
        charMap.put('ﾏ', "\uff8f");
        charMap.put('ﾐ', "\uff90");
        charMap.put('ﾑ', "\uff91");
        charMap.put('ﾒ', "\uff92");
        charMap.put('ﾓ', "\uff93");
        charMap.put('ﾔ', "\uff94");
        charMap.put('ﾕ', "\uff95");
        charMap.put('ﾖ', "\uff96");
        charMap.put('ﾗ', "\uff97");
        charMap.put('ﾘ', "\uff98");
        charMap.put('ﾙ', "\uff99");
        charMap.put('ﾚ', "\uff9a");
        charMap.put('ﾛ', "\uff9b");
        charMap.put('ﾜ', "\uff9c");
        charMap.put('ﾝ', "\uff9d");
        // 'ﾞ' and 'ﾟ' map to themselves, which matches what '゛' and '゜' give.
        charMap.put('ﾞ', "\uff9e");
        charMap.put('ﾟ', "\uff9f");
        // The full-width yen sign gives the same one-backslash string as '＼'.
        charMap.put('￥', "\\");
    }

    /**
     * Looks up ch with containsKey and then again with get. For example, 'Ａ' gives "A", 'ガ' gives
     * a two-char string, and 'A' or an ideograph gives null, which callers must check before
     * appending.
     */
    public static String toHalfWidth(char ch) {
        // Because no stored value is null, a null result here always means the character is not in
        // the table.
        if (charMap.containsKey(ch))
            return charMap.get(ch);
        else
            return null;
    }

}
