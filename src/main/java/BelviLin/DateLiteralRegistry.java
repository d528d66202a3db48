/*
 * Lazily builds one shared list of DateLiteral objects, one per name in DateLiteral.NAMES, and
 * resolves function calls whose names start with "L_" to one of them. findLiteral calls
 * initLiterals on first use. The list is built only when the AllowDateLiterals setting is "All",
 * which is also the value used when the setting is unset. For any other value, literals stays null
 * and every lookup returns null.
 */
package BelviLin;

import java.util.ArrayList;

class DateLiteralRegistry {
   private static Object lock = new Object();
   protected static ArrayList<DateLiteral> literals;

   protected static void initLiterals(QueryContext context) {
      // Checks once without the lock and again inside it, so concurrent first calls build the list
      // at most once.
      if (literals == null) {
         String allowDateLiterals = String.valueOf(java.util.Objects.requireNonNullElse(ConnectorSetup.settings.get(ConnectionProperty.AllowDateLiterals), "All"));
         if (!StringUtils.isNullOrEmpty(allowDateLiterals)) {
            synchronized(lock) {
               if (literals == null && StringUtils.equalsIgnoreCase("All", allowDateLiterals)) {
                  literals = new ArrayList<>();
                  for (String name : DateLiteral.NAMES) literals.add(new DateLiteral(name, context));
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
            // Drops the two-character prefix, so "L_X" looks up "X", compared without regard to
            // case.
            String literalName = methodName.substring(2, methodName.length());
            initLiterals(context);
            if (literals != null) {
               for(int i = 0; i < literals.size(); ++i) {
                  DateLiteral literal = literals.get(i);
                  if (StringUtils.equalsIgnoreCase(literalName, literal.getName())) {
                     ExpressionList expressions = f.getArguments();
                     ExpressionValue offset;
                     if (expressions.size() > 0) {
                        offset = ExpressionValue.of((Expression)expressions.get(0));
                        // An argument, if given, must be the only one, of kind 4 and with a
                        // positive first part. It is stored as the parameter on the shared literal
                        // instance.
                        if (expressions.size() != 1 || offset.getKind() != 4 || offset.getPart(0) <= 0) {
                           throw QueryErrors.create("Invalid parameter in literal '{0}'", methodName);
                        }

                        literal.setParameter(offset.getPart(0));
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
