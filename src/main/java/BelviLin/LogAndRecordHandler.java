package BelviLin;

final class LogAndRecordHandler extends AbstractExecuteCommand {
        private final ErrorSink errorSink;

        public LogAndRecordHandler(TaskContext taskContext, CommandOptions commandOptions, ErrorSink errorSink) {
            super(taskContext, commandOptions);
            this.errorSink = errorSink;
        }

        @Override
        public CommandResult handle(Failure failure) throws Exception {
            taskContext.log(2, commandOptions.getName(), Failure.describe(failure.getCode()) + " " + failure.getMessage());
            errorSink.add(failure.getMessage());
            return new EmptyResult();
        }
    }
