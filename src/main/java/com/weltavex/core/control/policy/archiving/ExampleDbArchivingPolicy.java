/*
 * Archives a workflow by inserting its id and name as one row into the WorkflowArchive table,
 * using a connection from JDBCHelper; an SQL failure is logged and rethrown as
 * InfrastructureException.
 */
package com.weltavex.core.control.policy.archiving;

import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.persistence.InfrastructureException;
import com.weltavex.core.base.persistence.directConnect.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ExampleDbArchivingPolicy extends AbstractArchivingPolicy
{

   private static final long serialVersionUID = 1L;

   @Override
   public void archive(Workflow workflow) {
       Connection connection = null;
       PreparedStatement additional = null;
       try 
       {
           connection = JDBCHelper.getConnection();
           additional = connection.prepareStatement("insert into WorkflowArchive (id,name) values(?,?)");
           additional.setString(1, workflow.getId());
           additional.setString(2, workflow.getName());
           additional.executeUpdate();
           additional.close();
       } 
       catch (SQLException sqlException) 
       {
           logger.error(sqlException,sqlException);
           // The thrown exception carries only the workflow id, so the SQL cause is found in the
           // log entry just above.
           throw new InfrastructureException("Could not archive workflow(" + workflow.getId() + ")");
       }
       finally
       {
           // The statement stays null if getConnection or prepareStatement throws, so the close is
           // skipped then; a failing close is only logged and does not replace an exception
           // already thrown.
           if (additional != null)
           {
               try
               {
                   additional.close();
               }
               catch (SQLException closeException)
               {
                   logger.error(closeException,closeException);
               }
           }
       }
   }

}
