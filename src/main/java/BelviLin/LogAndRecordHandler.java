/*
 * Handles a Failure by logging its described code and message at level 2 under the session id. It
 * then adds the message to the error sink and returns an empty result.
 */
package BelviLin;

final class LogAndRecordHandler extends AbstractExecuteCommand {
        private final ErrorSink errorSink;

        public LogAndRecordHandler(TaskContext taskContext, SessionState commandOptions, ErrorSink errorSink) {
            super(taskContext, commandOptions);
            this.errorSink = errorSink;
        }

        public CountingTask handle(Failure failure) throws Exception {
            context.log(2, context.getSessionId(), Failure.describe(failure.getCode()) + " " + failure.getMessage());
            errorSink.add(failure.getMessage());
            return new EmptyResult();
        }
    }
