// The app's Parse server on this machine: PostgreSQL with PostGIS, files kept on disk, and mails
// handed to the stand-in sender in stubs/server, which writes them to server/mail.
const path = require('path');
const { ParseServer } = require('parse-server');
const FileSystemAdapter = require('@parse/fs-files-adapter');
const MailAdapter = require('../stubs/server/mail-adapter');

const port = 1337;
const serverURL = `http://localhost:${port}/parse`;

// parse-server tells an unknown e-mail on a password reset as OBJECT_NOT_FOUND (101); the app's
// reset screen reads EMAIL_NOT_FOUND (205), as the Parse API gives it.
function emailNotFound(req, res, next) {
  if (req.path === '/parse/requestPasswordReset') {
    const json = res.json.bind(res);
    res.json = body => json(body && body.code === 101 ? { ...body, code: 205 } : body);
  }
  next();
}

ParseServer.startApp({
  appName: 'Torreren',
  appId: 'torreren',
  clientKey: 'torreren',
  masterKey: process.env.PARSE_MASTER_KEY || 'torreren-master',
  databaseURI: process.env.DATABASE_URI || 'postgres://torreren:torreren@localhost:5432/torreren',
  port,
  mountPath: '/parse',
  serverURL,
  publicServerURL: serverURL,
  // The app saves the first Item itself, and every row shows the user name of the item's owner.
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  filesAdapter: new FileSystemAdapter(),
  emailAdapter: new MailAdapter({ folder: path.join(__dirname, 'mail') }),
  // The reset-password screen tells an unknown e-mail apart.
  passwordPolicy: { resetPasswordSuccessOnInvalidEmail: false },
  middleware: emailNotFound,
});
