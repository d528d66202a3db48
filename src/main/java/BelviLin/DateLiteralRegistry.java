package BelviLin;

import java.util.ArrayList;

class DateLiteralRegistry {
   private static Object lock = new Object();
   protected static ArrayList<DateLiteral> literals;

   protected static void initLiterals(QueryContext context) {
      if (literals == null) {
         String allowDateLiterals = ConnectorSetup.settings.get(ConnectionProperty.AllowDateLiterals, "All");
         if (!StringUtils.isNullOrEmpty(allowDateLiterals)) {
            synchronized(lock) {
               if (literals == null && StringUtils.equalsIgnoreCase("All", allowDateLiterals)) {
                  literals = new ArrayList<>();
                  literals.add(new TodayLiteral(context));
                  literals.add(new YesterdayLiteral(context));
                  literals.add(new TomorrowLiteral(context));
                  literals.add(new LastWeekLiteral(context));
                  literals.add(new ThisWeekLiteral(context));
                  literals.add(new NextWeekLiteral(context));
                  literals.add(new LastMonthLiteral(context));
                  literals.add(new ThisMonthLiteral(context));
                  literals.add(new NextMonthLiteral(context));
                  literals.add(new LastQuarterLiteral(context));
                  literals.add(new ThisQuarterLiteral(context));
                  literals.add(new NextQuarterLiteral(context));
                  literals.add(new LastYearLiteral(context));
                  literals.add(new ThisYearLiteral(context));
                  literals.add(new NextYearLiteral(context));
                  literals.add(new LastNDaysLiteral(context));
                  literals.add(new NextNDaysLiteral(context));
                  literals.add(new LastNWeeksLiteral(context));
                  literals.add(new NextNWeeksLiteral(context));
                  literals.add(new LastNMonthsLiteral(context));
                  literals.add(new NextNMonthsLiteral(context));
                  literals.add(new LastNQuartersLiteral(context));
                  literals.add(new NextNQuartersLiteral(context));
                  literals.add(new LastNYearsLiteral(context));
                  literals.add(new NextNYearsLiteral(context));
                  literals.add(new LastNHoursLiteral(context));
                  literals.add(new NextNHoursLiteral(context));
               }
            }
         }

      }
   }

   protected static DateLiteral findLiteral(FunctionCall f, QueryContext context) throws Exception {
      if (f != null && f.getName() != null) {
         String methodName = f.getName();
         if (!StringUtils.startsWithIgnoreCase(methodName, "L_")) {
            return null;
         } else {
            String literalName = methodName.substring(2, methodName.length());
            initLiterals(context);
            if (literals != null) {
               for(int i = 0; i < literals.size(); ++i) {
                  DateLiteral literal = literals.get(i);
                  if (StringUtils.equalsIgnoreCase(literalName, literal.getName())) {
                     ExpressionList expressions = f.getArguments();
                     ExpressionValue offset;
                     if (expressions.size() > 0) {
                        offset = ((Expression)expressions.get(0)).getValue();
                        if (expressions.size() != 1 || offset.getKind() != 4 || offset.getPart(0) <= 0) {
                           throw QueryErrors.create("Invalid parameter in literal '{0}'");
                        }

                        literal.setParameter(offset.getPart(1));
                     }

                     return literal;
                  }
               }
            }

            return null;
         }
      } else {
         return null;
      }
   }
}
