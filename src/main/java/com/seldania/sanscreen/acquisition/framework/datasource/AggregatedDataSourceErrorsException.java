package com.seldania.sanscreen.acquisition.framework.datasource;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Allows for an exception to be added that reflects a collection of multiple DataSourceErrorExceptions.<br>
 * As this has been designed to be useful for acquisition from multiple originators it accepts a property denoting how
 * many originators exist so that a caller doesn't need to keep track of this.
 */
public class AggregatedDataSourceErrorsException extends DataSourceErrorException {
   /**
    * The wrapper synchronizes add and size. Iterating, as printToBuffer and printToLog do, needs
    * the list's own lock if other threads may still be adding.
    */
   private final List<DataSourceErrorException> exceptions = Collections
         .synchronizedList(new LinkedList<DataSourceErrorException>());
   private final int totalNumberOfOriginators;

   public AggregatedDataSourceErrorsException(int totalNumberOfOriginators) {
      this.totalNumberOfOriginators = totalNumberOfOriginators;
   }

   @Override
   public boolean containsEnhancedErrorDetail(){
	   // Enhanced detail here means that at least one nested error has been added.
	   return !exceptions.isEmpty(); 
   }
	   
   /**
    * Adds the <code>DataSourceErrorException</code> to a collection of multiple errors that occurred.
    * 
    * @param e
    * @param originatorKey
    *           key related to the originator where error happened (i.e. session id or device id)
    */
   public void addException(DataSourceErrorException e, String originatorKey){
	   // Overwrites any device key already set on the added exception.
	   e.setDeviceKey(originatorKey);
	   exceptions.add(e);
   }

   @Override
   public String getMessage(){
      StringBuilder sb = new StringBuilder(160);
      int totalSuccessCount = getNumberOfSuccessfulOriginators();
      sb.append(totalSuccessCount).append(" out of ").append(totalNumberOfOriginators)
            .append(" devices acquired successfully.");
      return sb.toString();
   }

   public List<DataSourceErrorException> getExceptions(){
      // Returns the live list itself, so callers see later additions.
      return exceptions;
   }

   public boolean hasExceptions(){
      return !exceptions.isEmpty();
   }

   @Override
   public DataSourceErrorType getType(){
      // FULL_FAILURE once there are at least as many errors as originators, e.g. 3 errors for 3
      // originators. With zero errors, the type is still PARTIAL_SUCCESS.
      if (getNumberOfSuccessfulOriginators() == 0) {
         return DataSourceErrorType.FULL_FAILURE;
      } else {
         return DataSourceErrorType.PARTIAL_SUCCESS;
      }
   }

   public int getTotalNumberOfOriginators(){
      return totalNumberOfOriginators;
   }

   public int getNumberOfSuccessfulOriginators(){
      // Counts one error per failed originator and clamps at zero. For example, 4 originators with
      // 1 error gives 3, and 2 originators with 3 errors gives 0.
      int t = (totalNumberOfOriginators - exceptions.size());
      return t < 0 ? 0 : t;
   }

   @Override
   public void printToBuffer(StringBuilder sb){
      sb.append(getMessage());
      int i = 1;
      for (DataSourceErrorException e : exceptions) {
         StringBuilder msg = new StringBuilder(500);
         // Entries are numbered from 1, e.g. "Error 2 out of 3".
         msg.append("\t Error ").append(i).append(" out of ").append(exceptions.size()).append(": ");
         msg.append(" [").append(e.getType().getMessage()).append("] - ").append(e.getMessage())
               .append((e.getLogMessage() != null ? (" (" + e.getLogMessage() + ")") : ""));
         sb.append(msg);
         e.printToBuffer(sb);
         sb.append(crlf);
         i++;
      }
   }

   @Override
   public void printToLog(Logger logger, String dataSourceName){
      logger.error((dataSourceName + " - " + getMessage()));
      int i = 1;
      Exception expToLog;
      for (DataSourceErrorException e : exceptions) {
         StringBuilder msg = new StringBuilder(500);
         msg.append("\t Error ").append(i).append(" out of ").append(exceptions.size()).append(": ");
         msg.append(dataSourceName).append(" [").append(e.getType().getMessage()).append("] - ").append(e.getMessage())
               .append((e.getLogMessage() != null ? (" (" + e.getLogMessage() + ")") : ""));
         // Stack traces are attached only at ERROR or FATAL level; lower levels log the message
         // alone.
         if ((e.getType().getReportLevel() == Level.ERROR) || (e.getType().getReportLevel() == Level.FATAL)) {
            expToLog = e;
         } else {
            expToLog = null;
         }
         logger.log(e.getType().getReportLevel(), msg, expToLog);
         i++;
      }
   }
}
