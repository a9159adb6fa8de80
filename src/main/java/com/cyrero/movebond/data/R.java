package com.cyrero.movebond.data;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f11005d;
        public static final int library_android_database_sqlcipher_author = 0x7f1101e4;
        public static final int library_android_database_sqlcipher_authorWebsite = 0x7f1101e5;
        public static final int library_android_database_sqlcipher_isOpenSource = 0x7f1101e6;
        public static final int library_android_database_sqlcipher_libraryDescription = 0x7f1101e7;
        public static final int library_android_database_sqlcipher_libraryName = 0x7f1101e8;
        public static final int library_android_database_sqlcipher_libraryVersion = 0x7f1101e9;
        public static final int library_android_database_sqlcipher_libraryWebsite = 0x7f1101ea;
        public static final int library_android_database_sqlcipher_licenseLink = 0x7f1101eb;
        public static final int library_android_database_sqlcipher_repositoryLink = 0x7f1101ec;

        private string() {
        }
    }

}
