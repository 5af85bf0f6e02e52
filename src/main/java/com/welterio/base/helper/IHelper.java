/*
 * Declares helpers that report a HelperType, and gives that enum conversions among its values,
 * fixed strings and fixed int codes. Unrecognized strings or codes map to htUnknow. Each value
 * maps back to the same string and code, so conversions round-trip: ConvertTo(3) gives htLdap, and
 * ConvertToInt(htLdap) gives 3 again.
 */
package com.welterio.base.helper;

import com.welterio.base.IBase;

public interface IHelper
        extends
        IBase
{
    public HelperType getHelperType();

    enum  HelperType
    {
        htUnknow,
        htDatabase,
        htFile,
        htLdap;

        /**
         * Exact, case-sensitive match: "database" gives htDatabase but "Database" gives htUnknow;
         * a null argument throws NullPointerException.
         */
        static public HelperType ConvertTo(String type )
        {
            return  type.equals( STR_DATABASE )?htDatabase
                    :(type.equals( STR_FILE )?htFile
                    :(type.equals( STR_LDAP )?htLdap
                    :htUnknow));
        }

        static public HelperType ConvertTo(int type )
        {
            HelperType  result ;
            switch( type)
            {
                // The default label shares the unknown branch, so codes outside the listed
                // constants, such as 0 or 4, give htUnknow.
                default:
                case UNKNOW:
                { result = htUnknow     ;}break ;
                case DATABASE:
                { result = htDatabase   ;}break ;
                case FILE:
                { result = htFile       ;}break ;
                case LDAP:
                { result = htLdap       ;}break ;
            }
            return  result ;
        }

        static public String ConvertToString(HelperType type)
        {
            String  result ;
            // Switching on a null enum throws NullPointerException, so null never reaches the
            // default branch.
            switch( type)
            {
                default:
                case htUnknow:
                { result = STR_UNKNOW   ;}break;
                case htDatabase:
                { result = STR_DATABASE ;}break;
                case htFile:
                { result = STR_FILE     ;}break;
                case htLdap:
                { result = STR_LDAP     ;}break;
            }
            return  result  ;
        }

        static public int ConvertToInt(HelperType type)
        {
            int     result ;
            switch( type)
            {
                default:
                case htUnknow:
                { result = UNKNOW   ;}break;
                case htDatabase:
                { result = DATABASE ;}break;
                case htFile:
                { result = FILE     ;}break;
                case htLdap:
                { result = LDAP     ;}break;
            }
            return  result  ;
        }

        final public static String  STR_UNKNOW          = "unknow";
        final public static String  STR_DATABASE        = "database" ;
        final public static String  STR_FILE            = "file" ;
        final public static String  STR_LDAP            = "ldap" ;

        /**
         * Codes skip 0: unknown is -1 and the known helper types run 1 to 3.
         */
        final public static int     UNKNOW            = (-1) ;
        final public static int     DATABASE          = ( 1) ;
        final public static int     FILE              = ( 2) ;
        final public static int     LDAP              = ( 3) ;

    }

}
