/*
 * Holds string identifiers as class-level fields: two language codes and a long run of keys, where
 * each key's value is exactly its own field name. Every field is public, static and not final, so
 * no instance is needed to read them, and an assignment to one from any code changes what every
 * later reader sees. The class has no methods and no logic, and the order of the declarations has
 * no effect on any value.
 */
package com.dalvirel.senstrobe.translator;

/**
 * Has only static fields, so callers read them as TranslatorKeys.KeyOk and never need an instance;
 * the implicit public constructor still allows one to be created, but it adds nothing.
 */
public class TranslatorKeys {
    /**
     * "en" and "ru" follow the two-letter ISO 639-1 language codes, and they differ from every key
     * value because each key value starts with "Key". These fields are not final, so they are not
     * compile-time constants and cannot be used as case labels in a switch over strings; compare
     * them with equals instead.
     */
    public static String LanguageEnglish = "en";
    /**
     * Any further language code would take the same shape and must differ from both existing codes
     * to stay distinguishable.
     */
    public static String LanguageRussian = "ru";

    /**
     * From here to the end, each value matches its field name character for character. As a
     * result, no two key fields hold the same string, and a key printed or logged shows its own
     * identifier.
     */
    public static String KeyNotDefined = "KeyNotDefined";

    /**
     * A new key should follow the same rule and copy the field name into the value exactly. A typo
     * in either part still compiles, but the value then no longer matches the identifier.
     */
    public static String KeyFirmwareVersion = "KeyFirmwareVersion";

    public static String KeyMode = "KeyMode";

    public static String KeySegments = "KeySegments";

    /**
     * Names containing Title are ordinary keys like the rest. Nothing in this class marks or
     * groups them, and their values carry no structure beyond the name itself.
     */
    public static String KeyTitleFirmwareUpdate = "KeyTitleFirmwareUpdate";

    public static String KeyTitleModesWizard = "KeyTitleModesWizard";

    public static String KeyTitleActivityGuide = "KeyTitleActivityGuide";

    public static String KeyTitleInstructorVideos = "KeyTitleInstructorVideos";

    public static String KeyTitleUserGuide = "KeyTitleUserGuide";

    public static String KeyCheckForUpdates = "KeyCheckForUpdates";

    /**
     * The Mode and DFU variants are two separate keys with distinct values, so looking up one
     * never returns the other's entry.
     */
    public static String KeySelectSegmentsNumberMode = "KeySelectSegmentsNumberMode";

    public static String KeySelectSegmentsNumberDFU = "KeySelectSegmentsNumberDFU";

    public static String KeyRestore = "KeyRestore";

    public static String KeySave = "KeySave";

    public static String KeyShouldBeDifferentFrom = "KeyShouldBeDifferentFrom";

    public static String KeyTimeRecommended = "KeyTimeRecommended";

    public static String KeyTimeoutBetween = "KeyTimeoutBetween";

    public static String KeyEnterTimeout = "KeyEnterTimeout";

    public static String KeySaved = "KeySaved";

    public static String KeyUpdateUnavailableFile = "KeyUpdateUnavailableFile";

    public static String KeyUpdateUnavailable = "KeyUpdateUnavailable";

    public static String KeyFreezeStrobe = "KeyFreezeStrobe";

    /**
     * The digits in KeyNameMax15 and KeyNameMax13 are only part of the key text. This class
     * enforces no length, and the two values differ, so each needs its own entry.
     */
    public static String KeyNameMax15 = "KeyNameMax15";

    public static String KeyTooLongName = "KeyTooLongName";

    public static String KeyNonEditable = "KeyNonEditable";

    public static String KeyNameSaved = "KeyNameSaved";

    public static String KeyClose = "KeyClose";

    public static String KeyAllClose = "KeyAllClose";

    public static String KeyAllOpen = "KeyAllOpen";

    public static String KeyWaitingForReconnect = "KeyWaitingForReconnect";

    public static String KeyEnablingDFU = "KeyEnablingDFU";

    public static String KeyStartingDFU = "KeyStartingDFU";

    public static String KeyHintSendingCommands = "KeyHintSendingCommands";

    public static String KeyUnknown = "KeyUnknown";

    public static String KeyUnnamed = "KeyUnnamed";

    public static String KeyAddNewTeamMember = "KeyAddNewTeamMember";

    public static String KeyEdit = "KeyEdit";

    public static String KeyEditTeamMemberName = "KeyEditTeamMemberName";

    public static String KeyEditNewTeamMember = "KeyEditNewTeamMember";

    public static String KeyCancel = "KeyCancel";

    public static String KeySet = "KeySet";

    public static String KeyClickToAddMode = "KeyClickToAddMode";

    public static String KeyClear = "KeyClear";

    public static String KeyDefault = "KeyDefault";

    public static String KeyWrongName = "KeyWrongName";

    public static String KeyNameMax13 = "KeyNameMax13";

    public static String KeyEnterNewName = "KeyEnterNewName";

    public static String KeyEditName = "KeyEditName";

    public static String KeyEmptyField = "KeyEmptyField";

    public static String KeyMilliseconds = "KeyMilliseconds";

    public static String KeyScan = "KeyScan";

    public static String KeyRefresh = "KeyRefresh";

    public static String KeyTitleNoInternetAlert = "KeyTitleNoInternetAlert";

    public static String KeyLocationServiceMessage = "KeyLocationServiceMessage";

    public static String KeyNoInternetPleaseConnect = "KeyNoInternetPleaseConnect";

    public static String KeyDisconnecting = "KeyDisconnecting";

    public static String KeyConnectingToStrobe = "KeyConnectingToStrobe";

    public static String KeyTitleSelectLanguage = "KeyTitleSelectLanguage";

    public static String KeyStrobeWasDisconnected = "KeyStrobeWasDisconnected";

    /**
     * Uses a Keys prefix instead of Key, and the value repeats that spelling. A lookup must
     * therefore use "KeysConnectingStrobes" as written.
     */
    public static String KeysConnectingStrobes = "KeysConnectingStrobes";

    public static String KeyHowToUpdateStrobe = "KeyHowToUpdateStrobe";

    public static String KeyUploading = "KeyUploading";

    public static String KeyValidating = "KeyValidating";

    public static String KeyOk = "KeyOk";

    public static String KeyFirmwareUploadFailedDisconnect = "KeyFirmwareUploadFailedDisconnect";

    public static String KeyFirmwareUploadFailedInvalidState = "KeyFirmwareUploadFailedInvalidState";

    public static String KeyStrobeModes = "KeyStrobeModes";

    public static String KeyFirmwareUploadSucceeded = "KeyFirmwareUploadSucceeded";

    public static String KeyStrobeSettings = "KeyStrobeSettings";

    public static String KeySettings = "KeySettings";

    public static String KeyToolsNeeded = "KeyToolsNeeded";

    public static String KeyConfigureModes = "KeyConfigureModes";

    public static String KeyFlippedDisplay = "KeyFlippedDisplay";

    public static String KeyInfo = "KeyInfo";

    public static String KeyMultiStrobeMode = "KeyMultiStrobeMode";

    public static String KeyDelete = "KeyDelete";

    public static String KeyAddCycle = "KeyAddCycle";

    /**
     * A digit right after the Key prefix is legal in a Java identifier because the name still
     * begins with a letter, and the value is the same text.
     */
    public static String Key8SegmentsSupport = "Key8SegmentsSupport";

    /**
     * The keys containing UG begin here. Their numeric suffixes are part of each name, not
     * indexes, and this class offers no way to list them by number.
     */
    public static String KeyUGP1Title1 = "KeyUGP1Title1";

    public static String KeyUGP1Title2 = "KeyUGP1Title2";

    public static String KeyUGP1Title3 = "KeyUGP1Title3";

    public static String KeyUGTitleOperation = "KeyUGTitleOperation";

    public static String KeyUGOperation1 = "KeyUGOperation1";

    public static String KeyUGOperation3 = "KeyUGOperation3";

    public static String KeyUGOperation4 = "KeyUGOperation4";

    public static String KeyUGOperation5 = "KeyUGOperation5";

    public static String KeyUGOperation6 = "KeyUGOperation6";

    public static String KeyUGOperation8 = "KeyUGOperation8";

    public static String KeyUGOperation9 = "KeyUGOperation9";

    public static String KeyUGOperation7 = "KeyUGOperation7";

    public static String KeyUGOperation10 = "KeyUGOperation10";

    public static String KeyUGOperation11 = "KeyUGOperation11";

    /**
     * Numbered keys are not declared in numeric order, as KeyUGOperation2 here after
     * KeyUGOperation11 shows. Each value is fixed by its own name, so the order changes nothing,
     * and code that wants them in sequence has to name them one by one.
     */
    public static String KeyUGOperation2 = "KeyUGOperation2";

    public static String KeyUGTitleActivity = "KeyUGTitleActivity";

    public static String KeyUGActivity1 = "KeyUGActivity1";

    public static String KeyUGActivity2 = "KeyUGActivity2";

    public static String KeyUGActivity3 = "KeyUGActivity3";

    public static String KeyUGActivity4 = "KeyUGActivity4";

    public static String KeyUGActivity5 = "KeyUGActivity5";

    public static String KeyUGActivity6 = "KeyUGActivity6";

    public static String KeyUGActivity7 = "KeyUGActivity7";

    public static String KeyUGTitleCharging = "KeyUGTitleCharging";

    public static String KeyUGCharging1 = "KeyUGCharging1";

    public static String KeyUGCharging2 = "KeyUGCharging2";

    public static String KeyUGTitleWarranty = "KeyUGTitleWarranty";

    public static String KeyUGWarrantyTitle = "KeyUGWarrantyTitle";

    public static String KeyUGWarrantyParagraph1 = "KeyUGWarrantyParagraph1";

    /**
     * The Warranty paragraphs are declared 1, 3, 2, 4, and for the same reason that order does not
     * affect any value.
     */
    public static String KeyUGWarrantyParagraph3 = "KeyUGWarrantyParagraph3";

    public static String KeyUGWarrantyParagraph2 = "KeyUGWarrantyParagraph2";

    public static String KeyUGWarrantyParagraph4 = "KeyUGWarrantyParagraph4";

    public static String KeyUGTitleHandlingInfo = "KeyUGTitleHandlingInfo";

    public static String KeyUGHandlingTitle = "KeyUGHandlingTitle";

    /**
     * The Handling paragraphs are declared 4, 1, 6, 5, 2, 3. Reordering these lines is harmless
     * because no value depends on position.
     */
    public static String KeyUGHandlingParagraph4 = "KeyUGHandlingParagraph4";

    public static String KeyUGHandlingParagraph1 = "KeyUGHandlingParagraph1";

    public static String KeyUGHandlingParagraph6 = "KeyUGHandlingParagraph6";

    public static String KeyUGHandlingParagraph5 = "KeyUGHandlingParagraph5";

    public static String KeyUGHandlingParagraph2 = "KeyUGHandlingParagraph2";

    public static String KeyUGHandlingParagraph3 = "KeyUGHandlingParagraph3";

    public static String KeyUGTitleSafetyInfo = "KeyUGTitleSafetyInfo";

    public static String KeyUGSafetyTitle = "KeyUGSafetyTitle";

    /**
     * The Safety paragraphs run 1, 6, 5, 2, 4, 3, 7, and each value still equals its own field
     * name.
     */
    public static String KeyUGSafetyParagraph1 = "KeyUGSafetyParagraph1";

    public static String KeyUGSafetyParagraph6 = "KeyUGSafetyParagraph6";

    public static String KeyUGSafetyParagraph5 = "KeyUGSafetyParagraph5";

    public static String KeyUGSafetyParagraph2 = "KeyUGSafetyParagraph2";

    public static String KeyUGSafetyParagraph4 = "KeyUGSafetyParagraph4";

    public static String KeyUGSafetyParagraph3 = "KeyUGSafetyParagraph3";

    public static String KeyUGSafetyParagraph7 = "KeyUGSafetyParagraph7";

    public static String KeyUGTitleCleaning = "KeyUGTitleCleaning";

    public static String KeyUGClean1 = "KeyUGClean1";

    public static String KeyUGClean2 = "KeyUGClean2";

    public static String KeyUGTitleUse = "KeyUGTitleUse";

    public static String KeyUGUseTitle = "KeyUGUseTitle";

    public static String KeyUGUseParagraph1 = "KeyUGUseParagraph1";

    public static String KeyUGMisuseTitle = "KeyUGMisuseTitle";

    public static String KeyUGMisuseParagraph1 = "KeyUGMisuseParagraph1";

    public static String KeyUGMisuseParagraph2 = "KeyUGMisuseParagraph2";

    public static String KeyUGMisuseParagraph3 = "KeyUGMisuseParagraph3";

    public static String KeyUGMisuseParagraph4 = "KeyUGMisuseParagraph4";

    public static String KeyUGMisuseParagraph5 = "KeyUGMisuseParagraph5";

    public static String KeyFVReset = "KeyFVReset";

    public static String KeyTitleDrillsGuide = "KeyTitleDrillsGuide";

    public static String KeyStrobeControlInfo = "KeyStrobeControlInfo";

    public static String KeyPairingHintUser = "KeyPairingHintUser";

    public static String KeyReadingData = "KeyReadingData";

    public static String KeyVideoTitle = "KeyVideoTitle";

    /**
     * KeyVideoURL holds the key text itself, not a link.
     */
    public static String KeyVideoURL = "KeyVideoURL";

    public static String KeyFirmwareAvailable = "KeyFirmwareAvailable";

    public static String KeyLatestFirmware = "KeyLatestFirmware";

    public static String KeyFVControlInfo = "KeyFVControlInfo";

    public static String KeyPairingHintDevice = "KeyPairingHintDevice";

    public static String KeyFVNormal = "KeyFVNormal";

    public static String KeyAborted = "KeyAborted";

    public static String KeyFVImpairedTimer = "KeyFVImpairedTimer";

    public static String KeyVersionShort = "KeyVersionShort";

    public static String KeyModeSetupInfo = "KeyModeSetupInfo";

    public static String KeyUpdating = "KeyUpdating";

    /**
     * The A, B and C suffixes form three distinct keys whose values differ only in the last
     * letter, so any string comparison must cover the whole value.
     */
    public static String KeyFVModeA = "KeyFVModeA";

    public static String KeyFVModeB = "KeyFVModeB";

    public static String KeyFVModeC = "KeyFVModeC";

    public static String KeyFVStart = "KeyFVStart";

    public static String KeyFVImpaired = "KeyFVImpaired";

    public static String KeyFVStop = "KeyFVStop";

    public static String KeyFVBaselineTimer = "KeyFVBaselineTimer";

    public static String KeyEmptyURL = "KeyEmptyURL";

    public static String KeySkillsTrained = "KeySkillsTrained";

    public static String KeyConnect = "KeyConnect";

    public static String KeyNotInUse = "KeyNotInUse";

    /**
     * The three timeout keys are independent strings. This class holds no timeout limits or
     * checks, only the identifiers.
     */
    public static String KeyTimeoutNotValid = "KeyTimeoutNotValid";

    public static String KeyTimeoutTooSmall = "KeyTimeoutTooSmall";

    public static String KeyTimeoutTooLong = "KeyTimeoutTooLong";

    public static String KeyDisclaimer = "KeyDisclaimer";

    public static String KeyCopyright = "KeyCopyright";

    public static String KeyPoweredBy = "KeyPoweredBy";

    public static String KeyMyTeamMember = "KeyMyTeamMember";

    public static String KeyMyTeam = "KeyMyTeam";

    public static String KeyCompleted = "KeyCompleted";

    public static String KeyDone = "KeyDone";

    public static String KeyFailedToDownloadLanguage = "KeyFailedToDownloadLanguage";

    public static String KeyNameShouldntBeEmpty = "KeyNameShouldntBeEmpty";

    public static String KeyDisabled = "KeyDisabled";

    public static String KeyEnabled = "KeyEnabled";

    /**
     * The L and R suffixes likewise form two distinct values that differ only in their final
     * character.
     */
    public static String KeyStrobeModeL = "KeyStrobeModeL";

    public static String KeyStrobeModeR = "KeyStrobeModeR";

    public static String KeyLevel = "KeyLevel";

    public static String KeyConnectDelayHint = "KeyConnectDelayHint";

    public static String KeyScreenTitleDrillsGuide = "KeyScreenTitleDrillsGuide";

    /**
     * KeyScreenTitleModesWizard and KeyTitleModesWizard are separate keys with separate values, so
     * changing one has no effect on the other.
     */
    public static String KeyScreenTitleModesWizard = "KeyScreenTitleModesWizard";

    /**
     * KeyDisclaimerFV is the last field and is distinct from KeyDisclaimer. Any key added below it
     * should keep the same form, with the value equal to the name.
     */
    public static String KeyDisclaimerFV = "KeyDisclaimerFV";

}
