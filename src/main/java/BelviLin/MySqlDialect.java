package BelviLin;

class MySqlDialect extends DialectBase
{
    public MySqlDialect()
    {
        super(new SqlConfig());
        setTypeCodes(TypeCodes.DEFAULT.copy());
    }

    @Override
    public String getName() {
        return "MySQL";
    }
    
    @Override
    public DialectBase newInstance() {
        return new MySqlDialect();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return newInstance();
    }  

}
