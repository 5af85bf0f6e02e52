/*
 * Service contract: a service receives an IEnv through Init and is controlled by Start and Stop.
 * It reports its RunMode, its RunStatus, a last status text and a settable instance name.
 * RunStatus and RunMode each convert among enum values, fixed strings and fixed int codes, and
 * anything unrecognized maps to the unknown value. Every known value round-trips through both
 * forms: "stopping" gives rsStopping, whose code 5 converts back to rsStopping and then to
 * "stopping".
 */
package com.welterio.base.service;

import com.welterio.base.IBase;
import com.welterio.base.env.IEnv;

public interface IService extends IBase {
  enum RunStatus {
    rsUnknow        ,
    rsInitializing  ,
    rsInitialized   ,
    rsStarting      ,
    rsRunning       ,
    rsStopping      ,
    rsStopped       ,
    rsFailed        ,
    ;

    /**
     * No branch tests STR_UNKNOW: "unknow" falls through every comparison to rsUnknow, like any
     * other unmatched string. Matching is case-sensitive, and a null argument throws
     * NullPointerException.
     */
    static public RunStatus ConvertTo(String type )
    {
      return  type.equals( STR_INITIALIZING )?rsInitializing
        :(type.equals( STR_INITIALIZED )?rsInitialized
        :(type.equals( STR_STARTING )?rsStarting
        :(type.equals( STR_RUNNING )?rsRunning
        :(type.equals( STR_STOPPING )?rsStopping
        :(type.equals( STR_STOPPED )?rsStopped
        :(type.equals( STR_FAILED )?rsFailed
        :rsUnknow))))));
    }

    static public RunStatus ConvertTo(int type )
    {
      RunStatus  result ;
      switch( type)
      {
        // The default label shares the unknown branch, so codes outside -1 and 1 to 7, such as 0
        // or 8, give rsUnknow.
        default:
        case UNKNOW:
        { result = rsUnknow       ;}break ;
        case INITIALIZING:
        { result = rsInitializing ;}break ;
        case INITIALIZED:
        { result = rsInitialized  ;}break ;
        case STARTING:
        { result = rsStarting     ;}break ;
        case RUNNING:
        { result = rsRunning      ;}break ;
        case STOPING:
        { result = rsStopping     ;}break ;
        case STOPPED:
        { result = rsStopped      ;}break ;
        case FAILED:
        { result = rsFailed       ;}break ;
      }
      return  result ;
    }

    static public String ConvertToString(RunStatus type)
    {
      String  result ;
      // A null argument throws NullPointerException when switched on. Every non-null value has its
      // own case, so default is never reached.
      switch( type)
      {
        default:
        case rsUnknow:
        { result = STR_UNKNOW       ;}break;
        case rsInitializing:
        { result = STR_INITIALIZING ;}break;
        case rsInitialized:
        { result = STR_INITIALIZED  ;}break;
        case rsStarting:
        { result = STR_STARTING     ;}break;
        case rsRunning:
        { result = STR_RUNNING      ;}break;
        case rsStopping:
        { result = STR_STOPPING     ;}break;
        case rsStopped:
        { result = STR_STOPPED      ;}break;
        case rsFailed:
        { result = STR_FAILED       ;}break;
      }
      return  result  ;
    }

    static public int ConvertToInt(RunStatus type)
    {
      int     result ;
      // Each status maps to the code at the same position in the constant list below; for example,
      // rsStopping maps to STOPING, which is 5.
      switch( type)
      {
        default:
        case rsUnknow:
        { result = UNKNOW       ;}break;
        case rsInitializing:
        { result = INITIALIZING ;}break;
        case rsInitialized:
        { result = INITIALIZED  ;}break;
        case rsStarting:
        { result = STARTING     ;}break;
        case rsRunning:
        { result = RUNNING      ;}break;
        case rsStopping:
        { result = STOPING      ;}break;
        case rsStopped:
        { result = STOPPED      ;}break;
        case rsFailed:
        { result = FAILED       ;}break;
      }
      return  result  ;
    }

    /**
     * These strings are what ConvertTo(String) matches and what ConvertToString returns, so
     * changing one changes both directions.
     */
    final public static String  STR_UNKNOW             = "unknow";
    final public static String  STR_INITIALIZING       = "initializing" ;
    final public static String  STR_INITIALIZED        = "initialized" ;
    final public static String  STR_STARTING           = "starting" ;
    final public static String  STR_RUNNING            = "running" ;
    final public static String  STR_STOPPING           = "stopping" ;
    final public static String  STR_STOPPED            = "stopped" ;
    final public static String  STR_FAILED             = "failed" ;

    /**
     * Codes skip 0: unknown is -1, and the seven other states run 1 to 7 in the enum's declaration
     * order.
     */
    final public static int     UNKNOW             = (-1) ;
    final public static int     INITIALIZING       = ( 1) ;
    final public static int     INITIALIZED        = ( 2) ;
    final public static int     STARTING           = ( 3) ;
    final public static int     RUNNING            = ( 4) ;
    final public static int     STOPING            = ( 5) ;
    final public static int     STOPPED            = ( 6) ;
    final public static int     FAILED             = ( 7) ;

  }

  enum RunMode {
    rmUnknow    ,
    rmSingle    ,
    rmMultiple  ,
    rmSyncSingle,
    ;

    /**
     * Exact, case-sensitive match on the strings below: "sync.single" gives rmSyncSingle, any
     * unmatched string gives rmUnknow, and null throws NullPointerException.
     */
    static public RunMode ConvertTo(String type )
    {
      return  type.equals( STR_SINGLE )?rmSingle
        :(type.equals( STR_MULTIPLE )?rmMultiple
        :(type.equals( STR_SYNC_SINGLE )?rmSyncSingle
        :rmUnknow));
    }

    static public RunMode ConvertTo(int type )
    {
      RunMode  result ;
      switch( type)
      {
        // Codes outside -1 and 1 to 3 fall to the default and give rmUnknow; for example,
        // ConvertTo(0) returns rmUnknow.
        default:
        case UNKNOW:
        { result = rmUnknow     ;}break ;
        case SINGLE:
        { result = rmSingle     ;}break ;
        case MULTIPLE:
        { result = rmMultiple   ;}break ;
        case SYNC_SINGLE:
        { result = rmSyncSingle ;}break ;
      }
      return  result ;
    }

    static public String ConvertToString(RunMode type)
    {
      String  result ;
      // A null RunMode throws NullPointerException here, as it does in ConvertToInt below.
      switch( type)
      {
        default:
        case rmUnknow:
        { result = STR_UNKNOW       ;}break;
        case rmSingle:
        { result = STR_SINGLE       ;}break;
        case rmMultiple:
        { result = STR_MULTIPLE     ;}break;
        case rmSyncSingle:
        { result = STR_SYNC_SINGLE  ;}break;
      }
      return  result  ;
    }

    static public int ConvertToInt(RunMode type)
    {
      int     result ;
      switch( type)
      {
        default:
        case rmUnknow:
        { result = UNKNOW ;}break;
        case rmSingle:
        { result = SINGLE ;}break;
        case rmMultiple:
        { result = MULTIPLE;}break;
        case rmSyncSingle:
        { result = SYNC_SINGLE;}break;
      }
      return  result  ;
    }

    final public static String  STR_UNKNOW          = "unknow";
    final public static String  STR_SINGLE          = "single"    ;
    final public static String  STR_MULTIPLE        = "multiple"  ;
    final public static String  STR_SYNC_SINGLE     = "sync.single"  ;

    /**
     * Codes skip 0: unknown is -1 and the three modes run 1 to 3, so ConvertToInt(rmSyncSingle)
     * returns 3.
     */
    final public static int     UNKNOW            = (-1)  ;
    final public static int     SINGLE            = ( 1)  ;
    final public static int     MULTIPLE          = ( 2)  ;
    final public static int     SYNC_SINGLE       = ( 3);
  }

  /**
   * Init, Start and Stop each report through a boolean result and may throw any Exception.
   */
  boolean               Init                  ( IEnv  env )     throws Exception ;

  boolean               Start                 (       )   throws Exception  ;

  boolean               Stop                  (       )   throws Exception  ;

  RunMode               getRunMode            (                   )  ;

  /**
   * The result can be turned into a string or an int code with RunStatus.ConvertToString or
   * RunStatus.ConvertToInt.
   */
  RunStatus             getRunStatus          (                   )  ;

  String                getLastStatusInfo             (                   )  ;

  String                getInstanceName             (                   )  ;

  void                  setInstanceName             ( String  instance )  ;

}
