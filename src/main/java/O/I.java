/*
 * Static mutable settings shared across the program: display colours, last position, letter
 * spacing and the password, the Cyrillic range, alignment and hyphenation bytes, two flag bytes
 * and page width. The string table `texts` holds every UI string as '|'-terminated entries, which
 * ML.Text picks out by index. ML's settings form reads and writes the colour, flag and hyphenation
 * fields directly.
 */
package O;

final class I {
	/**
	 * The defaults carry bit 24 above the RGB bits. The settings form masks that bit off for
	 * display and writes back plain 24-bit parsed values.
	 */
	public static int backColor=0x1FFFFD0, textColor=0x1000000, highlightColor=0x1001838;
	public static int selectionColor=0x1000101;
	public static int lastPosition=0;
	/** letterSpacing: bits 20-23 the letter spacing nibble of SF (15 gives 0); z: the book's numeric password, 0 for none. */
	public static int letterSpacing=0xF00000, z=0;
	public static short firstCyrillic=0x0410, lastCyrillic=0x044F;
	public static byte alignment=0, hyphenation=1, reserved=0;
	/**
	 * In ML, bits 0-1 of flags are the font size index (0-3), bit 2 is the first style option and
	 * bit 7 the second. Bit 2 of displayFlags is the smooth-scroll option, and bit 5 (32)
	 * suppresses the time-zone offset in the info clock.
	 */
	public static byte flags=(byte)0xC6, displayFlags=0x45;
	public static short pageWidth=0x0100;
	/**
	 * Every entry, including the last, ends with '|', because Text only returns text that is
	 * followed by a separator.
	 */
	public static String texts="Список глав|Читать|Настройки|Помощь|O программе|Выход|Найти|Назад|подготовка...|Книга повреждена\n\n|поиск...|Текст не найден|Информация|Время: |\nПозиция:\n  |%)\nРазмер:\n  |Дальше|Выбор|Шрифт|минимальный|мелкий|средний|крупный|Жирный|Всегда свет|Автолистание|с подсветкой|с вибрацией|плавное|Переносы|по словам|по слогам|Цвет букв/фона|Яркость|Пароль|Ввод|Пароль неверен|b)\nОсталось читать:\n  |Слишком большая глава\n|Выравнивание|Книгу подготовил(а) | BOOKS.EXAMPLE                                                                                                     |.\nСайт программы http://app.example|Инструкция:\n8 - вниз на одну строку,\n2 - вверх на одну строку,\n9 или левая функциональная клавиша - вниз на одну страницу,\n3 - вверх на одну страницу,\n1 - начало текста,\n7 - конец текста,\n5 - переключить автолистание,\n4 - замедлить автолистание,\n6 - ускорить автолистание,\n0 - поиск,\n# и 0 - повторить поиск,\n* и 1..9 - поставить закладку,\n# и 1..9 - перейти на закладку,\nвызов - информация,\nправая функциональная клавиша-выход.|";
}
