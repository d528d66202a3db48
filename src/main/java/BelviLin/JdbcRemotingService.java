/*
 * Remoting daemon service that exposes the JDBC driver through a MySqlServer. start runs the
 * license check through LicenseBase. When the check reports a count above zero in loaded[0], the
 * service is marked licensed; otherwise any non-empty license text is normalized and shown as an
 * error.
 */
package BelviLin;

public class JdbcRemotingService extends RemotingServiceBase {

   @Override
   public void start() throws Exception {
      int[] loaded = new int[]{0};
      LicenseBase.check(1, this.getClass(), this.licenseFile, false, loaded);
      String licenseText = LicenseBase.getLicenseText();
      String normalized = LicenseUtils.normalize(licenseText);
      if (loaded[0] > 0) {
         this.licensed = true;
      } else if (licenseText != null && licenseText.length() > 0) {
         this.showError(normalized, "Examplesoft JDBC Driver For QuickBooks Online 2026");
      }

   }

   @Override
   protected String getServiceName() {
      return this.productName + " Remoting JDBC";
   }

   @Override
   public String getDescription() {
      return "Examplesoft JDBC remoting daemon";
   }

   @Override
   protected ServerBase createServer() {
      return new MySqlServer();
   }
}
