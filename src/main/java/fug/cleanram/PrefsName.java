package fug.cleanram;

/**
 * Intent extra keys, the purchase SKU id and the parts of the list-file name, shared between
 * classes.
 */
public class PrefsName {
    public static String RAM_ALL = "_RAM_ALL";
    public static String RAM_FREE = "_RAM_FREE";
    public static String RAM_PERSENT = "_RAM_PERSENT";
    public static String BUY_FULL = "ram_full";

    //LoadSaveList SETTINGS------------------------------------------
    public static String ListName = "Ignor"; //Имя по которому сохраняется файл списка
    public static String ListFolder = "List"; //имя папки сохранения списка
    public static String ListEnds = ".dat"; //расширение файла списка
}
