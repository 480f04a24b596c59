/*
 * Holds the game's device and build settings as public static fields that any class can read or
 * overwrite at run time. Every value here is only a starting default, and nothing in this class
 * reads them; Texture, for example, checks packTextures before choosing a packed texture format. Field
 * initializers and the static block run in textual order during class initialization, so code in
 * another class always sees the values written here.
 */
package com.solsatra.android.GloftSMIM.S800x480;

/**
 * Declared final with only static members. The implicit public constructor still exists, but an
 * instance has no state of its own, so all access goes through the class name.
 */
public final class DeviceInfo {

    /**
     * Has no initializer, so Java's default 0 holds only until the static block at the end of the
     * class assigns 800. Another class cannot see the 0 in normal use, because class
     * initialization finishes before its first access.
     */
    public static int screenWidth;
    /**
     * Assigned 480 by the same static block, giving an 800 by 480 surface together with
     * screenWidth.
     */
    public static int screenHeight;
    /**
     * Every boolean and int field from here on has an explicit initializer, so its starting value
     * is exactly what is written. Changing a default means editing its initializer, not relying on
     * Java's false or 0.
     */
    public static boolean flagHk = true;
    public static int settingHl = 0;
    public static int settingHm = 0;
    public static boolean flagHn = true;
    public static boolean flagHo = false;
    public static boolean flagHp = false;
    public static boolean flagHq = true;
    public static boolean flagHr = false;
    public static boolean flagHs = false;
    public static boolean flagHt = true;
    public static boolean flagHu = true;
    public static boolean flagHv = true;
    public static boolean flagHw = true;
    /**
     * Starts at 32, the same value as ConfigFlags.defaultColorDepth. The two are separate fields,
     * so writing one leaves the other unchanged.
     */
    public static int colorDepth = 32;
    public static boolean flagHy = true;
    public static int settingHz = 1;
    public static boolean flagHA = true;
    public static boolean flagHB = false;
    public static boolean flagHC = false;
    public static boolean flagHD = false;
    public static boolean flagHE = false;
    public static int settingHF = 3000;
    public static boolean flagHG = false;
    public static boolean flagHH = false;
    public static int settingHI = 2000;
    /**
     * The Texture constructor reads this flag. Only when it is true does Texture consult
     * GLLib.getTextureFormat() and pack pixels into 16-bit 4444 or 5551 data. With this initial
     * false, every texture takes the 32-bit RGBA path, which swaps the caller's red and blue bytes
     * in place.
     */
    public static boolean packTextures = false;
    public static boolean flagHK = true;
    public static boolean flagHL = true;
    public static boolean flagHM = false;
    public static boolean flagHN = true;
    public static boolean flagHO = false;
    public static boolean flagHP = false;
    public static int settingHQ = 1;
    public static boolean flagHR = false;
    public static boolean flagHS = false;
    public static int settingHT = 20;
    public static boolean flagHU = true;
    /**
     * Starts a run of eight distinct negative integer defaults, settingHV through settingIc. None
     * of them is final, so Java does not inline them into other classes, and a run-time write is
     * seen by every later reader.
     */
    public static int settingHV = -6;
    public static int settingHW = -7;
    public static int settingHX = -5;
    public static int settingHY = -1;
    public static int settingHZ = -2;
    public static int settingIa = -3;
    public static int settingIb = -4;
    public static int settingIc = -8;
    public static boolean flagId = true;
    public static boolean flagIe = false;
    public static boolean flagIf = false;
    public static boolean flagIg = false;
    public static boolean flagIh = false;
    public static boolean flagIi = false;
    public static int settingIj = 0;
    public static int settingIk = 0;
    public static int settingIl = 8;
    public static int settingIm = 8;
    public static boolean flagIn = true;
    public static boolean flagIo = true;
    public static boolean flagIp = false;
    public static int settingIq = 50;
    public static boolean flagIr = true;
    public static boolean flagIs = true;
    public static int settingIt = 32;
    public static int settingIu = 10;
    public static boolean flagIv = true;
    public static int settingIw = 10;
    public static int settingIx = 10;
    public static boolean flagIy = true;
    public static boolean flagIz = false;
    public static boolean flagIA = false;
    public static boolean flagIB = false;
    public static boolean flagIC = false;
    public static boolean flagID = false;
    public static boolean flagIE = true;
    public static boolean flagIF = false;
    public static boolean flagIG = true;
    public static boolean flagIH = true;
    public static boolean flagII = false;
    public static int settingIJ = 0;
    public static boolean flagIK = false;
    public static boolean flagIL = false;
    public static boolean flagIM = false;
    public static boolean flagIN = false;
    public static boolean flagIO = false;
    public static int settingIP = 16;
    public static boolean flagIQ = false;
    public static int settingIR = 50;
    public static int settingIS = 0;
    public static int settingIT = 256;
    public static boolean flagIU = false;
    public static boolean flagIV = false;
    public static boolean flagIW = true;
    public static boolean flagIX = false;
    public static boolean flagIY = false;
    public static boolean flagIZ = false;
    public static boolean flagJa = false;
    public static boolean flagJb = false;
    public static boolean flagJc = false;
    public static boolean flagJd = false;
    public static int settingJe = -1;
    public static boolean flagJf = false;
    public static boolean flagJg = false;
    public static int settingJh = 6;
    public static boolean flagJi = true;
    public static boolean flagJj = true;
    public static boolean flagJk = false;
    public static boolean flagJl = false;
    public static boolean flagJm = true;
    public static int settingJn = 6;
    public static boolean flagJo = false;
    public static boolean flagJp = true;
    public static boolean flagJq = false;
    public static boolean flagJr = false;
    public static boolean flagJs = false;
    public static boolean flagJt = false;
    public static boolean flagJu = false;
    public static boolean flagJv = false;
    public static boolean flagJw = true;
    public static boolean flagJx = false;
    public static boolean flagJy = false;
    public static int settingJz = 24;
    public static boolean flagJA = true;
    public static int settingJB = 16;
    public static int settingJC = 1048576;
    public static int settingJD = 80000;
    public static int settingJE = 256;
    public static boolean flagJF = true;
    public static boolean flagJG = true;
    public static boolean flagJH = true;
    public static boolean flagJI = false;
    public static boolean flagJJ = false;
    public static int settingJK = 1;
    public static boolean flagJL = false;
    public static boolean flagJM = true;
    public static boolean flagJN = true;
    public static boolean flagJO = false;
    public static boolean flagJP = false;
    public static boolean flagJQ = true;
    public static boolean flagJR = false;
    public static boolean flagJS = true;
    public static int settingJT = 16;
    public static boolean flagJU = false;
    public static boolean flagJV = false;
    public static boolean flagJW = false;
    public static boolean flagJX = false;
    public static boolean flagJY = true;
    public static boolean flagJZ = true;
    public static boolean flagKa = true;
    public static boolean flagKb = true;
    public static boolean flagKc = true;
    public static boolean flagKd = true;
    public static boolean flagKe = true;
    public static boolean flagKf = true;
    public static boolean flagKg = true;
    public static boolean flagKh = true;
    public static boolean flagKi = true;
    public static boolean flagKj = true;
    public static boolean flagKk = true;
    public static boolean flagKl = false;
    public static boolean flagKm = false;
    public static boolean flagKn = false;
    public static boolean flagKo = false;
    public static boolean flagKp = true;
    public static boolean flagKq = true;
    public static boolean flagKr = true;
    public static boolean flagKs = true;
    public static boolean flagKt = false;
    public static boolean flagKu = true;
    public static boolean flagKv = true;
    public static boolean flagKw = true;
    public static boolean flagKx = true;
    public static boolean flagKy = true;
    public static boolean flagKz = true;
    public static boolean flagKA = true;
    public static boolean flagKB = false;
    public static boolean flagKC = true;
    public static boolean flagKD = true;
    public static boolean flagKE = false;
    public static boolean flagKF = true;
    public static boolean flagKG = false;
    public static boolean flagKH = true;
    public static boolean flagKI = false;
    public static boolean flagKJ = true;
    public static boolean flagKK = true;
    public static boolean flagKL = false;
    public static boolean flagKM = true;
    public static boolean flagKN = false;
    public static boolean flagKO = false;
    public static boolean flagKP = true;
    public static boolean flagKQ = false;
    public static boolean flagKR = false;
    public static boolean flagKS = true;
    public static boolean flagKT = false;
    public static boolean flagKU = false;
    public static boolean flagKV = false;
    public static boolean flagKW = true;
    public static boolean flagKX = false;
    public static boolean flagKY = false;
    public static boolean flagKZ = false;
    public static boolean flagLa = false;
    public static boolean flagLb = false;
    public static boolean flagLc = false;
    public static boolean flagLd = false;
    public static boolean flagLe = false;
    public static boolean flagLf = false;
    public static boolean flagLg = false;
    public static boolean flagLh = false;
    public static boolean flagLi = false;
    public static boolean flagLj = true;
    public static boolean flagLk = false;
    public static boolean flagLl = false;
    public static boolean flagLm = true;
    public static boolean flagLn = false;
    public static boolean flagLo = false;
    public static boolean flagLp = false;
    public static boolean flagLq = false;
    public static boolean flagLr = false;
    public static boolean flagLs = false;
    public static boolean flagLt = false;
    public static boolean flagLu = true;
    public static int settingLv = 2400;
    public static boolean flagLw = false;
    public static boolean flagLx = true;
    public static boolean flagLy = false;
    public static boolean flagLz = true;
    public static boolean flagLA = false;
    public static boolean flagLB = false;
    public static boolean flagLC = true;
    public static boolean flagLD = true;
    public static boolean flagLE = false;
    public static boolean flagLF = false;
    public static boolean flagLG = false;
    /**
     * settingLH and settingLW both start at 30000 but are independent fields, so changing one does
     * not change the other.
     */
    public static int settingLH = 30000;
    public static boolean flagLI = false;
    public static boolean flagLJ = true;
    public static boolean flagLK = false;
    public static boolean flagLL = false;
    public static boolean flagLM = false;
    public static boolean flagLN = false;
    public static boolean flagLO = false;
    public static boolean flagLP = false;
    public static boolean flagLQ = true;
    public static int settingLR = 2;
    public static boolean flagLS = false;
    public static int settingLT = 0;
    /**
     * This is the only String setting. Like the other fields it is a mutable static reference, so
     * readers get whatever string was last assigned.
     */
    public static String textLU = "EnableOnline";
    public static int settingLV = 10;
    public static int settingLW = 30000;
    public static boolean flagLX = true;
    public static boolean flagLY = false;
    public static boolean flagLZ = false;
    public static boolean flagMa = false;
    public static boolean flagMb = false;
    public static boolean flagMc = false;
    public static boolean flagMd = false;
    public static boolean flagMe = false;
    public static boolean flagMf = false;
    public static boolean flagMg = false;
    public static boolean flagMh = false;
    public static boolean flagMi = false;
    public static boolean flagMj = false;
    public static boolean flagMk = false;
    public static boolean flagMl = false;
    public static boolean flagMm = false;
    public static boolean flagMn = false;
    public static boolean flagMo = false;
    public static boolean flagMp = false;
    public static boolean flagMq = false;
    public static boolean flagMr = false;
    public static boolean flagMs = false;
    public static boolean flagMt = false;
    public static boolean flagMu = false;
    public static boolean flagMv = false;
    public static boolean flagMw = false;
    public static boolean flagMx = false;
    public static boolean flagMy = false;
    public static int settingMz = 10000;
    public static boolean flagMA = false;
    public static boolean flagMB = false;
    public static boolean flagMC = true;
    public static boolean flagMD = false;
    public static boolean flagME = false;
    public static boolean flagMF = false;
    public static boolean flagMG = true;
    public static boolean flagMH = false;
    public static boolean flagMI = false;
    public static boolean flagMJ = true;
    public static boolean flagMK = false;
    public static boolean flagML = false;
    public static boolean flagMM = false;
    public static boolean flagMN = true;
    public static boolean flagMO = false;
    public static boolean flagMP = true;
    public static boolean flagMQ = false;
    public static boolean flagMR = false;
    public static boolean flagMS = true;
    public static boolean flagMT = false;
    public static boolean flagMU = false;
    public static boolean flagMV = false;
    public static boolean flagMW = false;
    public static int settingMX = 200;
    public static boolean flagMY = false;
    public static boolean flagMZ = false;
    public static int settingNa = 500;
    public static int settingNb = 5;
    public static int settingNc = 65280;
    public static int settingNd = 0;
    public static boolean flagNe = false;
    public static boolean flagNf = false;
    public static boolean flagNg = false;
    public static boolean flagNh = false;
    public static boolean flagNi = true;
    public static int settingNj = 99;
    public static boolean flagNk = false;
    public static boolean flagNl = true;
    public static boolean flagNm = false;
    public static boolean flagNn = false;
    public static boolean flagNo = false;
    public static boolean flagNp = false;
    public static boolean flagNq = true;
    public static boolean flagNr = false;
    public static boolean flagNs = true;
    public static boolean flagNt = false;
    public static boolean flagNu = true;
    public static boolean flagNv = false;
    public static boolean flagNw = true;
    /**
     * Read by AnonIdentity: the session mode and timeout (ms) it starts with, and whether anonymous
     * ids are made from the device identifiers (true) or from GLLib.getAnonSeed (false).
     */
    public static int defaultSessionMode = 0;
    public static int defaultTimeout = 30000;
    public static boolean useDeviceIdentifiers = true;

    // Static initializer
    static {
        // Runs once during class initialization, after all field initializers above it because it
        // follows them in the source. screenWidth and screenHeight have no initializers of their
        // own, so nothing later overwrites these two values.
        screenWidth = 800;
        screenHeight = 480;
    }

}
